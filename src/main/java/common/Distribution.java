/*
 * Generates random or replayed time values for the simulation and keeps a table of user-defined
 * distributions read from data files. One shared instance holds a Random plus seven parallel
 * vectors indexed by distribution number. Adding, deleting and loading keep those vectors the same
 * length, and deleting also renumbers the references held by entities and processes. A
 * user-defined entry either cycles through its raw values in order or samples from a cumulative
 * table built by setInterpolation. save and load write and read a name list beside the project and
 * one value file per distribution.
 */
package common;

import elements.Entity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import simulation.SimulationFactory;

public class Distribution {
	
	/**
	 * Single instance created at class load; the constructor is private, so getInstance is the
	 * only way to reach it.
	 */
	private static Distribution distribution = new Distribution();
	/**
	 * The vectors below are parallel: position k of each describes user-defined distribution k,
	 * and count holds their shared length.
	 */
	private Vector<String> userDefineDistributionName;
	private Vector<Vector<Double> > userDefineDistribution;
	private Vector<Boolean> userDefineDistributionIsInterpolation;
	private Vector<Double> userDefineDistributionStart;
	/**
	 * Read cursor for each sequential entry, advanced on every draw by UserDefineDistribution.
	 */
	private Vector<Integer> userDefineDistributionIndex;
	/**
	 * Sorted distinct values and their cumulative counts built by setInterpolation; both stay
	 * empty for sequential entries so the indexes stay aligned.
	 */
	private Vector<Vector<Double> > userDefineDistributionInterpolationData;
	private Vector<Vector<Double> > userDefineDistributionInterpolationCount;
	private int count;
	
	private Distribution() {
		count = 0;
		userDefineDistributionName = new Vector<String>();
		userDefineDistribution = new Vector<Vector<Double> >();
		userDefineDistributionIsInterpolation = new Vector<Boolean>(); 
		userDefineDistributionStart = new Vector<Double>();
		userDefineDistributionIndex = new Vector<Integer>();
		userDefineDistributionInterpolationData = new Vector<Vector<Double> >();
		userDefineDistributionInterpolationCount = new Vector<Vector<Double> >();
	}
	
	static public Distribution getInstance() {
		return distribution;
	}
	
	private Random random = new Random();
	
	/**
	 * Reseeds from the clock and drops every user-defined distribution together with its cursor
	 * and tables.
	 */
	public void initialize() {
		random.setSeed(System.currentTimeMillis());
		count = 0;
		userDefineDistributionName.removeAllElements();
		userDefineDistribution.removeAllElements();
		userDefineDistributionIsInterpolation.removeAllElements();
		userDefineDistributionStart.removeAllElements();
		userDefineDistributionIndex.removeAllElements();
		userDefineDistributionInterpolationCount.removeAllElements();
		userDefineDistributionInterpolationData.removeAllElements();
	}
	
	/**
	 * A non-negative seed makes draws repeatable across runs; any negative value falls back to the
	 * clock.
	 */
	public void setSeed(int seed) {
		if (seed >= 0)
			random.setSeed(seed);
		else
			random.setSeed(System.currentTimeMillis());
	}
	
	/**
	 * Returns a uniform draw in [0, 1).
	 */
	public double constDistribution() {
		return random.nextDouble();
	}
	
	/**
	 * var is a variance, so its square root scales the standard Gaussian; a negative result is
	 * mirrored, so the value is never negative. Example: mean 2, var 4 and a draw of -1.5 give 2 -
	 * 3 = -1, returned as 1.
	 */
	public double normalDistribution(double mean, double var) {
		double temp = mean + random.nextGaussian() * Math.sqrt(var);
		if (temp > 0)
			return temp;
		else
			return -temp;
	}
	
	/**
	 * Inverse-transform sampling; 1 - nextDouble lies in (0, 1], so the log is always finite.
	 * Example: mean 5 and a draw of 0.5 give -ln(0.5) * 5, about 3.47.
	 */
	public double exponentialDistribution(double mean) {
		return -Math.log(1 - random.nextDouble()) * mean;
	}
	
	/**
	 * Uniform over [a, b) when a < b.
	 */
	public double uniformDistribution(double a, double b) {
		return random.nextDouble() * (b - a) + a;
	}
	
	/**
	 * m is taken as the mean, and since a triangular mean is (a + b + c) / 3 the mode is c = 3m -
	 * a - b; the draw then inverts the cumulative curve on whichever side of c r falls. Example: a
	 * = 0, b = 10, m = 5 gives c = 5, so r up to 0.5 uses the rising side. c must lie in [a, b],
	 * else a square root goes negative and the result is NaN.
	 */
	public double triangularDistribution(double a, double b, double m) {
		double c = 3 * m - a - b;
		double r = random.nextDouble();
		if (r <= (c - a) / (b - a))
			return a + Math.sqrt(r * (b - a) * (c - a));
		else
			return b - Math.sqrt((1 - r) * (b - a) * (b - c));
	}
	
	/**
	 * userDefineDistributionNumber must be a valid index created by addUserDefineDistribution or
	 * load.
	 */
	public double UserDefineDistribution(int userDefineDistributionNumber) {
		if (userDefineDistributionIsInterpolation.elementAt(userDefineDistributionNumber) == false) {
			// Sequential entries replay their values in file order, wrapping after the last, so a
			// three-value entry yields elements 0, 1, 2, 0 and so on. The cursor is advanced
			// before the value it pointed at is returned. An empty entry fails on elementAt.
			int index = userDefineDistributionIndex.elementAt(userDefineDistributionNumber);
			if (index + 1 < userDefineDistribution.elementAt(userDefineDistributionNumber).size())
				userDefineDistributionIndex.set(userDefineDistributionNumber, index + 1);
			else
				userDefineDistributionIndex.set(userDefineDistributionNumber, 0);
			return userDefineDistribution.elementAt(userDefineDistributionNumber).elementAt(index);
		}
		else {
			
			// Interpolated entries: n is the last cumulative count, which is the total number of
			// raw values.
			Vector<Double> _count = userDefineDistributionInterpolationCount.elementAt(userDefineDistributionNumber);
			Vector<Double> _data = userDefineDistributionInterpolationData.elementAt(userDefineDistributionNumber);
			double n = _count.elementAt(_count.size() - 1);
			double p = random.nextDouble();
			
		    int i;
		    // Finds the first distinct value whose cumulative count reaches the proportion p of
		    // all values.
		    for (i = 0; i < _count.size(); i++)
		    	if (_count.elementAt(i) >= p * n)
		    		break;
		    
		    // Index 0 holds start, counted with every value at or below start, so reaching it
		    // returns start.
		    if (i == 0)
		    	return _data.elementAt(0);
		    else {
		    	double temp;
		    	// Linear interpolation between the two neighbouring distinct values by cumulative
		    	// proportion. Example with data [0, 1, 3] and counts [0, 1, 3]: p = 0.5 stops at i
		    	// = 2 and gives 1 + (0.5 - 1/3) * 2 / (1 - 1/3) = 1.5.
		    	temp = _data.elementAt(i-1) + (p - _count.elementAt(i-1)/n) * (_data.elementAt(i) - _data.elementAt(i-1)) / (_count.elementAt(i)/n - _count.elementAt(i-1)/n);
		    	return temp;
		    }
		}
	}
	
	/**
	 * Removes entry i from every parallel vector, then lowers each stored distribution number at
	 * or above i in entity and process time distributions, so references to later entries keep
	 * pointing at the same data. Example: deleting 1 from [A, B, C] changes references to C from 2
	 * to 1.
	 */
	public void delUserDefineDistribution(int i) {
		count--;
		userDefineDistributionName.remove(i);
		userDefineDistribution.remove(i);
		userDefineDistributionIsInterpolation.remove(i);
		userDefineDistributionStart.remove(i);
		userDefineDistributionIndex.remove(i);
		userDefineDistributionInterpolationCount.remove(i);
		userDefineDistributionInterpolationData.remove(i);
		SimulationFactory simulationFactory = SimulationFactory.getInstance();
		for (int j = 0; j < simulationFactory.getEntityList().size(); j++) {
			Entity e = simulationFactory.getEntityList().elementAt(j);
			for (int k = 0; k < e.getTimeDistributionList().size(); k++) {
				int n = e.getTimeDistributionList().elementAt(k).getUserDefineDistributionNumber();
				if (n >= i)
					e.getTimeDistributionList().elementAt(k).setUserDefineDistributionNumber(n - 1);
			}
		}
		for (int j = 0; j < simulationFactory.getProcessList().size(); j++) {
			elements.Process p = simulationFactory.getProcessList().elementAt(j);
			for (int k = 0; k < p.getTimeDistribution2List().size(); k++) {
				int n = p.getTimeDistribution2List().elementAt(k).getUserDefineDistributionNumber();
				if (n >= i)
					p.getTimeDistribution2List().elementAt(k).setUserDefineDistributionNumber(n - 1);
			}
		}
	}
	
	/**
	 * Appends the new entry at the end of every parallel vector with its cursor at 0, and count
	 * rises by one to match their new length.
	 */
	public void addUserDefineDistribution(String name, Vector<Double> data, Boolean isInterpolation, Double start) {
		userDefineDistributionName.add(name);
		userDefineDistribution.add(data);
		userDefineDistributionIsInterpolation.add(isInterpolation);
		userDefineDistributionStart.add(start);
		userDefineDistributionIndex.add(0);
		
		// Interpolated entries get their cumulative table now; sequential ones get empty
		// placeholders so these tables stay index-aligned with the other vectors.
		if (isInterpolation == true)
			setInterpolation(data, start, userDefineDistributionInterpolationData, userDefineDistributionInterpolationCount);
		else {
			userDefineDistributionInterpolationCount.add(new Vector<Double>());
			userDefineDistributionInterpolationData.add(new Vector<Double>());
		}
		count++;
	}
	
	/**
	 * Builds one entry's cumulative table and appends it to data and count; the parameter count
	 * shadows the field of the same name. Raw values below start are raised to start, the priority
	 * queue hands them back in ascending order, each new distinct value opens a slot holding the
	 * running total, and repeats only bump the current slot. Example: raw {3, 1, 3} with start 0
	 * gives data [0, 1, 3] and counts [0, 1, 3].
	 */
	private void setInterpolation(Vector<Double> rawData, double start, Vector<Vector<Double>> data, Vector<Vector<Double>> count) {
		
		int n = rawData.size();
		PriorityQueue<Double> queue = new PriorityQueue<Double>();
		for (int i = 0; i < n; i++) {
			if (rawData.elementAt(i) >= start)
				queue.add(rawData.elementAt(i));
			else
				queue.add(start);
		}
		Vector<Double> _count = new Vector<Double>();
		Vector<Double> _data = new Vector<Double>();
		_data.add(start);
		_count.add(0.0);
		
		double temp1 = start;
		double temp2 = start;
		int i = 0;
		while(!queue.isEmpty()) {
			temp2 = queue.poll();
			if (temp1 < temp2) {
				_data.add(temp2);
				_count.add(_count.elementAt(i) + 1.0);
				temp1 = temp2;
				i++;
			}
			else
				_count.set(i, _count.elementAt(i) + 1.0);
		}
		count.add(_count);
		data.add(_data);
	}
	
	public Vector<String> getUserDefineDistributionList() {
		return userDefineDistributionName;
	}
	
	
	/**
	 * If the name ends in .project with at least one character before it, the suffix is dropped,
	 * so model.project gives model.dist. That file gets one line per entry: name, 1 or 0 for
	 * interpolation, and start. Each file that fails to write shows error 10.
	 */
	public void save(File file) {
		
		if (file != null) {
			String name = file.getName();
			File newfile;
			
			if(name.length() > 8 && name.substring(name.length() - 8, name.length()).compareTo(".project") == 0)
				newfile = new File(file.toString().substring(0, file.toString().length() - 8));
			else
				newfile = file;
			
			try(Writer out = new OutputStreamWriter
						(new FileOutputStream(newfile.toString() + ".dist"), "UTF-8"))
			{
				for (int i = 0; i < count; i++) {
					out.write(userDefineDistributionName.elementAt(i) + " ");
					if(userDefineDistributionIsInterpolation.elementAt(i) == true)
						out.write("1 ");
					else
						out.write("0 ");
					out.write(userDefineDistributionStart.elementAt(i) + "\r\n");
				}
				out.close();
			} catch (IOException e) {
				new ErrorMessage(10);
			}
			
			// Each entry's raw values go one per line to name.txt in the project's folder. load
			// splits .dist lines on whitespace, so a name must be a single token to read back.
			File path = new File(file.getParent());
			
			for (int i = 0; i < count; i++) {
				File newFile = new File(path, userDefineDistributionName.elementAt(i) + ".txt");
				try(Writer out = new OutputStreamWriter
						(new FileOutputStream(newFile), "UTF-8"))
				{
					int n = userDefineDistribution.elementAt(i).size();
					for (int j = 0; j < n; j++) {
						out.write(userDefineDistribution.elementAt(i).elementAt(j) + "\r\n");
					}
					out.close();
				} catch (IOException e) {
					new ErrorMessage(10);
				}
			}
		}
	}
	
	/**
	 * Reads a table written by save into fresh vectors and swaps them in only after every file has
	 * parsed, so on any failure the current distributions stay untouched. Failures show error 16
	 * and return false, and a null file also returns false.
	 */
	public boolean load(File file) {
		
		if (file != null) {
			int _count = 0;
			Vector<String> _userDefineDistributionName = new Vector<String>();
			Vector<Vector<Double> > _userDefineDistribution = new Vector<Vector<Double> >();
			Vector<Boolean> _userDefineDistributionIsInterpolation = new Vector<Boolean>();
			Vector<Double> _userDefineDistributionStart = new Vector<Double>();
			Vector<Integer> _userDefineDistributionIndex = new Vector<Integer>();
			Vector<Vector<Double> > _userDefineDistributionInterpolationData = new Vector<Vector<Double> >();
			Vector<Vector<Double> > _userDefineDistributionInterpolationCount = new Vector<Vector<Double> >();
			
			String name = file.getName();
			File newfile;
			
			if(name.length() > 8 && name.substring(name.length() - 8, name.length()).compareTo(".project") == 0)
				newfile = new File(file.toString().substring(0, file.toString().length() - 8));
			else
				newfile = file;
			
			try(Reader input = new InputStreamReader
					(new FileInputStream(newfile.toString() + ".dist"), "UTF-8"))
			{
				try(BufferedReader reader = new BufferedReader(input)) {
					// Each line gives name, interpolation flag and start in that order, and every
					// entry starts with its cursor at 0.
					while (reader.ready()) {
						String str = reader.readLine();
						StringTokenizer st = new StringTokenizer(str);
						_userDefineDistributionName.add(st.nextToken());
						String temp = st.nextToken();
						if (Integer.parseInt(temp) == 1)
							_userDefineDistributionIsInterpolation.add(true);
						else if (Integer.parseInt(temp) == 0)
							_userDefineDistributionIsInterpolation.add(false);
						_userDefineDistributionStart.add(Double.parseDouble(st.nextToken()));
						_userDefineDistributionIndex.add(0);
						
						
						_count++;
					}
					input.close();
				}
			}
			catch(IOException ex)
			{
				ErrorMessage errorMessage = new ErrorMessage(16);
				return false;
			}
			
			File path = new File(file.getParent());
			
			// Value files are read in the same order as the names, so setInterpolation appends
			// each table at index i and alignment holds; one non-numeric line aborts the whole
			// load.
			for (int i = 0; i < _count; i++) {
				_userDefineDistribution.add(new Vector<Double>());
				File newFile = new File(path, _userDefineDistributionName.elementAt(i) + ".txt");
				try(Reader input = new InputStreamReader
						(new FileInputStream(newFile), "UTF-8"))
				{
					try(BufferedReader reader = new BufferedReader(input)){
						while(reader.ready()) {
							String str = reader.readLine();
							double temp=0;
							try {
								temp = Double.parseDouble(str);
							} catch (NumberFormatException nfe) {
								ErrorMessage error = new ErrorMessage(16);
								
								return false;
							}
							_userDefineDistribution.elementAt(i).add(temp);
						}
						input.close();
						
						if (_userDefineDistributionIsInterpolation.elementAt(i) == true)
							setInterpolation(_userDefineDistribution.elementAt(i), _userDefineDistributionStart.elementAt(i), _userDefineDistributionInterpolationData, _userDefineDistributionInterpolationCount);
						else {
							_userDefineDistributionInterpolationData.add(new Vector<Double>());
							_userDefineDistributionInterpolationCount.add(new Vector<Double>());
						}
					}
						
				}
				catch(IOException ex)
				{
					ErrorMessage errorMessage = new ErrorMessage(16);
					return false;
				}
			}
			// Replaces the state wholesale; count becomes the number of .dist lines read.
			count = _count;
			userDefineDistributionName = _userDefineDistributionName;
			userDefineDistribution = _userDefineDistribution;
			userDefineDistributionIsInterpolation = _userDefineDistributionIsInterpolation;
			userDefineDistributionStart = _userDefineDistributionStart;
			userDefineDistributionIndex = _userDefineDistributionIndex;
			userDefineDistributionInterpolationData = _userDefineDistributionInterpolationData;
			userDefineDistributionInterpolationCount = _userDefineDistributionInterpolationCount;
			
			return true;
		}
		else
			return false;
	}
}
