/*
 * Holds one connection between two elements: the element number at each end, leftNumber and
 * rightNumber stored beside them, and an integer length, all read through getters and written out
 * by toString.
 */
package elements;

public class Link extends Element {
	private int left = -1;//거리가 아닌 연결되는 Entity의 Element의 number
	private int right = -1;
	int leftNumber, rightNumber;
	private int length = 0;
	
	/**
	 * Calls setSize(2) on the inherited position; the six-argument constructor does not.
	 */
	public Link() {
		this.position.setSize(2);
	}
	
	public Link(int num, int left, int leftNumber, int right, int rightNumber, int length) {
		this.num = num;
		this.left = left;
		this.leftNumber = leftNumber;
		this.right = right;
		this.rightNumber = rightNumber;
		this.length = length;
	}
	
	public int getLeft() {
		return left;
	}
	public void setLeft(int left) {
		this.left = left;
	}
	public int getRight() {
		return right;
	}
	public void setRight(int right) {
		this.right = right;
	}
	public int getLeftNumber() {
		return this.leftNumber;
	}
	public int getRightNumber() {
		return this.rightNumber;
	}

	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	/**
	 * Space-separated values in the six-argument constructor's parameter order; for example 3 1 0
	 * 2 1 5.
	 */
	@Override
	public String toString() {
		String str = new String();
		str += num + " ";
		str += left + " ";
		str += leftNumber + " ";
		str += right + " ";
		str += rightNumber + " ";
		str += length;
		return str;
	}
}
