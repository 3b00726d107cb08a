/*
 * Holds the one shared model of a simulation project: entities with placed instances and time
 * distributions, processes that refer to entities by index, crosses, and links joining entity
 * instances and crosses, plus the start time, end time and interval. Editing methods keep
 * index-based references in step: deleting a cross renumbers crosses and shifts link endpoints,
 * and deleting an entity is refused while a process refers to it. save writes the model as five
 * UTF-8 text files that share one base name. load reads them back using the counts in the .project
 * file, then swaps the new lists in. checkGraph tests whether links connect every entity instance
 * and cross, and the class also tracks the current directory, the current Simulation and an
 * experiment counter.
 */
package simulation;

import common.Const;
import common.ErrorMessage;
import common.Time;
import common.TimeDistribution;
import common.TimeDistribution2;

import elements.Cross;
import elements.Entity;
import elements.Link;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javafx.geometry.Point2D;

/**
 * This class has lists of entities, processes, crosses and links, and start
 * time, end time and time interval. And it also has current directory and
 * current simulation.
 *
 */
public class SimulationFactory {
	/**
	 * Created eagerly with the class, so getInstance always returns this one object and every
	 * caller shares the same lists and times.
	 */
	private static SimulationFactory simulationFactory = new SimulationFactory();
	/**
	 * Changed only through addExperimentNumber and resetExperimentNumber.
	 */
	private int experimentNumber = 0;

	private SimulationFactory() {
	}

	public static SimulationFactory getInstance() {
		return simulationFactory;
	}

	/**
	 * Entities are referenced elsewhere by their position in this vector: process entity lists and
	 * link endpoints whose number is not -1 hold these indices.
	 */
	private Vector<Entity> entityList = new Vector<Entity>();
	/**
	 * Each process keeps indices into entityList, each paired with an index into that entity's
	 * time distribution list.
	 */
	private Vector<elements.Process> processList = new Vector<elements.Process>();
	/**
	 * Each cross stores its own position in this list through setNum, and delCross keeps that
	 * number current.
	 */
	private Vector<Cross> crossList = new Vector<Cross>();
	/**
	 * A link joins two endpoints, each an (index, number) pair. As checkGraph reads them, number
	 * -1 means a cross index and any other value is the instance number of the entity at that
	 * index.
	 */
	private Vector<Link> linkList = new Vector<Link>();
	private Time startTime;
	private Time endTime;
	private Time timeInterval;
	private Simulation currentSimulation = new Simulation();
	/**
	 * Package-visible, and null until setCurrentDirectory is first called.
	 */
	File currentDirectory = null;

	/**
	 * Initializes the factory. Resets the times and clears all vectors.
	 */
	public void initialize() {
		// The vectors are emptied in place rather than replaced, so references handed out earlier
		// by the getters see the cleared lists.
		try {
			startTime = new Time(9, 0, 0);
			endTime = new Time(18, 0, 0);
			timeInterval = new Time(1, 0, 0);
			entityList.removeAllElements();
			processList.removeAllElements();
			crossList.removeAllElements();
			linkList.removeAllElements();
		} catch (Exception e) {
			// Do nothing
		}

	}

	public File getCurrentDirectory() {
		return currentDirectory;
	}

	public void setCurrentDirectory(File file) {
		// Stores the parent of the given file, so callers pass a chosen file rather than the
		// directory; a file with no parent sets this to null.
		currentDirectory = file.getParentFile();
	}

	/**
	 * Get the start time.
	 * 
	 * @return start time
	 */
	public Time getStartTime() {
		return startTime;
	}

	/**
	 * Get the end time.
	 * 
	 * @return end time
	 */
	public Time getEndTime() {
		return endTime;
	}

	/**
	 * Get the time interval.
	 * 
	 * @return time interval
	 */
	public Time getTimeInterval() {
		return timeInterval;
	}

	/**
	 * Set the start time.
	 * 
	 * @param t
	 *            start time
	 */
	public void setStartTime(Time t) {
		startTime = t;
	}

	/**
	 * Set the end time.
	 * 
	 * @param t
	 *            end time
	 */
	public void setEndTime(Time t) {
		endTime = t;
	}

	/**
	 * Set the time interval.
	 * 
	 * @param t
	 *            time interval
	 */
	public void setTimeInterval(Time t) {
		timeInterval = t;
	}

	/**
	 * Delete an entity.
	 * 
	 * @param index
	 *            Index of delete entity
	 */
	public void delEntity(int index) {
		// Set when any process lists this entity index; the scan continues through all processes
		// even after a match.
		boolean flag = false;
		for (int i = 0; i < processList.size(); i++) {
			for (int j = 0; j < processList.get(i).getEntityList().size(); j++) {
				if (index == processList.get(i).getEntityList().elementAt(j)) {
					flag = true;
				}
			}
		}
		if (flag) {
			// A referenced entity is kept, and error message 9 is raised instead of removing it.
			new ErrorMessage(9);
		} else {
			entityList.remove(index);
			// Later entities move down one place, so the process steps and link ends that name
			// them follow; links at the removed entity's units go with it.
			for (int i = 0; i < processList.size(); i++) {
				Vector<Integer> steps = processList.get(i).getEntityList();
				for (int j = 0; j < steps.size(); j++) {
					if (steps.elementAt(j) > index) {
						steps.set(j, steps.elementAt(j) - 1);
					}
				}
			}
			for (int i = linkList.size() - 1; i >= 0; i--) {
				Link link = linkList.elementAt(i);
				if ((link.getLeft() == index && link.getLeftNumber() > -1) || (link.getRight() == index && link.getRightNumber() > -1)) {
					delLink(i);
				} else {
					if (link.getLeft() > index && link.getLeftNumber() > -1) {
						link.setLeft(link.getLeft() - 1);
					}
					if (link.getRight() > index && link.getRightNumber() > -1) {
						link.setRight(link.getRight() - 1);
					}
				}
			}
		}
	}
    
	/**
	 * Delete all entities.
	 */
	public void delAllEntity() {
		// Iterate backwards so removals don't shift the remaining indices
		for (int i = entityList.size() - 1; i >= 0; i--) {
			// Entities still referenced by a process survive, and each one raises its own error
			// message.
			delEntity(i);
		}
	}

	/**
	 * Get entity list.
	 * 
	 * @return entity list
	 */
	public Vector<Entity> getEntityList() {
		return entityList;
	}

	/**
	 * Returns the all entity numbers that aren't drawn on the main
	 * screen.
	 * 
	 * @return all entity numbers that aren't drawn on the main screen
	 */
	public Vector<String> getUnDrawnEntityNameList() {
		Vector<String> data = new Vector<String>();
		for (int i = 0; i < entityList.size(); i++) {
			// Each entity contributes getNum() instances, one per entry in its position list,
			// labelled from 1.
			for (int j = 0; j < entityList.elementAt(i).getNum(); j++) {
				// An x of -1 or less marks an instance not yet placed. For example, entity A with
				// num 2 whose second position has x -1 yields "A (2)".
				if (entityList.elementAt(i).getPositionList().elementAt(j)
						.getX() <= -1) {
					data.add(entityList.elementAt(i).getName() + " (" + (j + 1)
							+ ")");
				}
			}
		}
		return data;
	}

	/**
	 * Returns the all entity numbers that are registered.
	 * 
	 * @return all entity numbers
	 */
	public Vector<String> getEntityNameList() {
		// Lists every instance regardless of position, in the same order that checkGraph numbers
		// entity nodes.
		Vector<String> data = new Vector<String>();
		for (int i = 0; i < entityList.size(); i++) {
			for (int j = 0; j < entityList.elementAt(i).getNum(); j++) {
				data.add(entityList.elementAt(i).getName() + " (" + (j + 1) + ")");
			}
		}
		return data;
	}

	/**
	 * Get entity name and time distribution list.
	 * 
	 * @return entity name and time distribution list
	 */
	public Vector<String> getEntityNameAndTimeDistributionList() {
		Vector<String> data = new Vector<String>();
		for (int i = 0; i < entityList.size(); i++) {
			// One entry per time distribution, labelled by entity name and distribution name
			// rather than by instance.
			for (int j = 0; j < entityList.elementAt(i).getTimeDistributionList()
					.size(); j++) {
				data.add(entityList.elementAt(i).getName()
						+ " ("
						+ entityList.elementAt(i).getTimeDistributionList()
								.elementAt(j).getName() + ")");
			}
		}
		return data;
	}

	/**
	 * Get process list.
	 * 
	 * @return process list
	 */
	public Vector<elements.Process> getProcessList() {
		return processList;
	}

	/**
	 * Get selected entity index.
	 * 
	 * @param index
	 *            selected index
	 * @return selected entity index
	 */
	public int getSelectedEntity(int index) {
		// Walks the same order as getUnDrawnEntityNameList, so index picks an entry of that list
		// and the owning entity's index is returned. With A's instance 2 and B's instance 1
		// undrawn, index 1 skips "A (2)" and returns B's index 1.
		for (int i = 0; i < entityList.size(); i++) {
			for (int j = 0; j < entityList.elementAt(i).getNum(); j++) {
				if (entityList.elementAt(i).getPositionList().elementAt(j)
						.getX() <= -1) {
					if (index == 0) {
						return i;
					} else {
						index--;
					}
				}
			}
		}
		// Reached when index is negative or not less than the number of undrawn instances.
		return -1;
	}

	/**
	 * Get selected entity number.
	 * 
	 * @param index
	 *            selected index
	 * @return selected entity number
	 */
	public int getSelectedEntityNumber(int index) {
		// Same walk as getSelectedEntity, but returns the zero-based instance number j; in that
		// example, index 1 gives 0.
		for (int i = 0; i < entityList.size(); i++) {
			for (int j = 0; j < entityList.elementAt(i).getNum(); j++) {
				if (entityList.elementAt(i).getPositionList().elementAt(j)
						.getX() <= -1) {
					if (index == 0) {
						return j;
					} else {
						index--;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Get cross list.
	 * 
	 * @return cross list
	 */
	public Vector<Cross> getCrossList() {
		return crossList;
	}

	/**
	 * Add a cross.
	 */
	public void addCross(int index, double x, double y) {
		// The given index becomes the cross's stored number; delCross later resets stored numbers
		// to list positions.
		crossList.add(new Cross(index, x, y));
	}

	/**
	 * Deletes a cross.
	 */
	public void delCross(int index) {
		// Removal shifts later crosses down, so their stored numbers are reset to their new
		// positions from index onward.
		crossList.remove(index);
		for (int i = index; i < crossList.size(); i++) {
			crossList.elementAt(i).setNum(i);
		}

		// Link endpoints that are crosses (number -1) with an index at or above the removed one
		// are decremented to follow the shift; entity endpoints are left as they are.
		for (int i = 0; i < linkList.size(); i++) {
			int left = linkList.elementAt(i).getLeft();
			int leftNum = linkList.elementAt(i).getLeftNumber();
			int right = linkList.elementAt(i).getRight();
			int rightNum = linkList.elementAt(i).getRightNumber();
			if (left >= index && leftNum == -1) {
				linkList.elementAt(i).setLeft(left - 1);
			}
			if (right >= index && rightNum == -1) {
				linkList.elementAt(i).setRight(right - 1);
			}
		}
	}

	/**
	 * Get link list.
	 * 
	 * @return link list
	 */
	public Vector<Link> getLinkList() {
		return linkList;
	}

	/**
	 * Adds a link.
	 */
	public void addLink(int index, int left, int n, int right, int m, int length) {
		// Arguments are the link number, the left endpoint and its number, the right endpoint and
		// its number, and the length, the same order load reads from a .link line.
		linkList.add(new Link(index, left, n, right, m, length));
	}

	/**
	 * Deletes a link.
	 */
	public void delLink(int index) {
		// Only the links' stored numbers are renumbered; no other list shown here refers to links
		// by index.
		linkList.remove(index);
		for (int i = index; i < linkList.size(); i++) {
			linkList.elementAt(i).setNum(i);
		}
	}

	/**
	 * Check a link exist.
	 * 
	 * @param left
	 *            a number of the one side link
	 * @param n
	 *            a number of the one side link side
	 * @param right
	 *            a number of the other side link
	 * @param m
	 *            a number of the other side link side
	 */
	public boolean checkLinkExist(int left, int n, int right, int m) {
		// Matches a link in either orientation, so (A,n)-(B,m) is found whether it is stored
		// left-to-right or reversed; length is ignored.
		for (int i = 0; i < linkList.size(); i++) {
			if (linkList.elementAt(i).getLeft() == left
					&& linkList.elementAt(i).getRight() == right
					&& linkList.elementAt(i).getLeftNumber() == n
					&& linkList.elementAt(i).getRightNumber() == m) {
				return true;
			} else if (linkList.elementAt(i).getLeft() == right
					&& linkList.elementAt(i).getRight() == left
					&& linkList.elementAt(i).getLeftNumber() == m
					&& linkList.elementAt(i).getRightNumber() == n) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Save project.
	 * 
	 * @param file
	 *            Project file name
	 */
	public void save(File file) {
		if (file != null) {
			File newfile = file;
			// A trailing ".project" is cut off to get the base path: "model.project" becomes
			// "model", and model.project, model.entity and so on are written. A name of exactly
			// ".project" is not cut, because the check needs more than 8 characters.
			if (file.getName().length() > 8
					&& file.getName().substring(file.getName().length() - 8,
							file.getName().length())
							.compareTo(".project") == 0) {
				newfile = new File(file.toString().substring(0,
						file.toString().length() - 8));
			}
			// Layout read back by load: three time lines, then the four list sizes, one per line
			// with CRLF endings.
			try (Writer writer = new OutputStreamWriter(
					new FileOutputStream(newfile.toString() + ".project"),
					"UTF-8")) {
				writer.write(startTime.toString() + "\r\n");
				writer.write(endTime.toString() + "\r\n");
				writer.write(timeInterval.toString() + "\r\n");
				writer.write(Integer.toString(entityList.size()) + "\r\n");
				writer.write(Integer.toString(processList.size()) + "\r\n");
				writer.write(Integer.toString(crossList.size()) + "\r\n");
				writer.write(Integer.toString(linkList.size()) + "\r\n");
			} catch (IOException e) {
				new ErrorMessage(10);
			}
			// Each list goes to its own file, one element per line in list order, in the toString
			// form that load parses token by token. Each file that fails to write shows
			// error 10, and the remaining files are still attempted.
			try (Writer writer = new OutputStreamWriter(
					new FileOutputStream(newfile.toString() + ".entity"),
					"UTF-8")) {
				for (int i = 0; i < entityList.size(); i++) {
					writer.write(entityList.elementAt(i).toString() + "\r\n");
				}
			} catch (IOException e) {
				new ErrorMessage(10);
			}
			try (Writer writer = new OutputStreamWriter(
					new FileOutputStream(newfile.toString() + ".process"),
					"UTF-8")) {
				for (int i = 0; i < processList.size(); i++) {
					writer.write(processList.elementAt(i).toString() + "\r\n");
				}
			} catch (IOException e) {
				new ErrorMessage(10);
			}
			try (Writer writer = new OutputStreamWriter(
					new FileOutputStream(newfile.toString() + ".cross"),
					"UTF-8")) {
				for (int i = 0; i < crossList.size(); i++) {
					writer.write(crossList.elementAt(i).toString() + "\r\n");
				}
			} catch (IOException e) {
				new ErrorMessage(10);
			}
			try (Writer writer = new OutputStreamWriter(
					new FileOutputStream(newfile.toString() + ".link"),
					"UTF-8")) {
				for (int i = 0; i < linkList.size(); i++) {
					writer.write(linkList.elementAt(i).toString() + "\r\n");
				}
			} catch (IOException e) {
				new ErrorMessage(10);
			}
		}
	}

	/**
	 * Load project.
	 * 
	 * @param file
	 *            Project file name
	 */
	public boolean load(File file) {
		if (file != null) {
			// The new model is built in local copies, so the live lists stay untouched until
			// reading finishes.
			Vector<Entity> _entityList = new Vector<Entity>();
			Vector<elements.Process> _processList = new Vector<elements.Process>();
			Vector<Cross> _crossList = new Vector<Cross>();
			Vector<Link> _linkList = new Vector<Link>();
			Time _startTime = new Time(0);
			Time _endTime = new Time(0);
			Time _timeInterval = new Time(0);
			int entityListSize = 0;
			int processListSize = 0;
			int crossListSize = 0;
			int linkListSize = 0;

			File newfile = file;
			// Same base-name rule as save, so the user may choose either the .project file or the
			// bare base path.
			if (file.getName().length() > 8
					&& file.getName().substring(file.getName().length() - 8,
							file.getName().length())
							.compareTo(".project") == 0) {
				newfile = new File(file.toString().substring(0,
						file.toString().length() - 8));
			}
			// Counts read here bound the loops for the other four files. If this file cannot be
			// opened, they stay 0 and the other files yield empty lists.
			try (Reader streamReader = new InputStreamReader(
					new FileInputStream(newfile.toString() + ".project"),
					"UTF-8");
					BufferedReader reader = new BufferedReader(streamReader);) {
				String str;
				str = reader.readLine();
				_startTime = new Time(str);
				str = reader.readLine();
				_endTime = new Time(str);
				str = reader.readLine();
				_timeInterval = new Time(str);
				str = reader.readLine();
				entityListSize = Integer.parseInt(str);
				str = reader.readLine();
				processListSize = Integer.parseInt(str);
				str = reader.readLine();
				crossListSize = Integer.parseInt(str);
				str = reader.readLine();
				linkListSize = Integer.parseInt(str);
			} catch (IOException e) {
				new ErrorMessage(10);
			}
			try (Reader streamReader = new InputStreamReader(
					new FileInputStream(newfile.toString() + ".entity"),
					"UTF-8");
					BufferedReader reader = new BufferedReader(streamReader);) {
				String str;
				for (int i = 0; i < entityListSize; i++) {
					Entity entity = new Entity();
					str = reader.readLine();
					// Tokens are split on whitespace, so every name on these lines is a single
					// token, and tokens must appear in the order save writes them.
					StringTokenizer st = new StringTokenizer(str);
					// Line layout: name, instance count, an x y pair per instance, image number,
					// process type, distribution count, then name, type and three parameters for
					// each distribution, and finally one efficiency per instance.
					entity.setEntityName(st.nextToken());
					entity.setEntityNumber(Integer.parseInt(st.nextToken()));
					for (int j = 0; j < entity.getNum(); j++) {
						Double x = Double.parseDouble(st.nextToken());
						Double y = Double.parseDouble(st.nextToken());
						entity.setPosition(j, new Point2D(x, y));
					}
					entity.setImageNumber(Integer.parseInt(st.nextToken()));
					String temp = st.nextToken();
					// A process type token other than FIFO or SELECTION leaves the entity's
					// default type unchanged.
					if (temp.compareTo("FIFO") == 0) {
						entity.setEntityProcessType(Const.PROCESS_TYPE.FIFO);
					} else if (temp.compareTo("SELECTION") == 0) {
						entity.setEntityProcessType(Const.PROCESS_TYPE.SELECTION);
					}
					int size = Integer.parseInt(st.nextToken());
					for (int j = 0; j < size; j++) {
						TimeDistribution t = new TimeDistribution();
						t.setName(st.nextToken());
						temp = st.nextToken();
						if (temp.compareTo("CONST") == 0) {
							t.setType(Const.TIME_DISTRIBUTION_TYPE.CONST, -1);
						} else if (temp.compareTo("EXPONENTIAL") == 0) {
							t.setType(Const.TIME_DISTRIBUTION_TYPE.EXPONENTIAL,
									-1);
						} else if (temp.compareTo("NORMAL") == 0) {
							t.setType(Const.TIME_DISTRIBUTION_TYPE.NORMAL, -1);
						} else if (temp.compareTo("UNIFORM") == 0) {
							t.setType(Const.TIME_DISTRIBUTION_TYPE.UNIFORM, -1);
						} else if (temp.compareTo("TRIANGULAR") == 0) {
							t.setType(Const.TIME_DISTRIBUTION_TYPE.TRIANGULAR,
									-1);
						} else {
							// Any other type token is parsed as an integer naming a user-defined
							// distribution; named types pass -1 instead.
							t.setType(Const.TIME_DISTRIBUTION_TYPE.USER_DEFINE,
									Integer.parseInt(temp));
						}
						t.setParameter1(Double.parseDouble(st.nextToken()));
						t.setParameter2(Double.parseDouble(st.nextToken()));
						t.setParameter3(Double.parseDouble(st.nextToken()));
						entity.addTimeDistribution(t);
					}
					for (int j = 0; j < entity.getNum(); j++) {
						Double x = Double.parseDouble(st.nextToken());
						entity.getEfficiencyList().add(x);
					}
					_entityList.add(entity);
				}
			} catch (IOException e) {
				new ErrorMessage(10);
			}
			try (Reader streamReader = new InputStreamReader(
					new FileInputStream(newfile.toString() + ".process"),
					"UTF-8");
					BufferedReader reader = new BufferedReader(streamReader);) {
				String str;
				for (int i = 0; i < processListSize; i++) {
					elements.Process p = new elements.Process();
					str = reader.readLine();
					StringTokenizer st = new StringTokenizer(str);
					// Line layout: name, the stored non-reserved and reserved totals, a count of
					// time slots each with start, end, non-reserved, reserved and type, then a
					// count of (entity index, distribution index) pairs.
					p.setProcessName(st.nextToken());
					int nonReservedPatient = Integer.parseInt(st.nextToken());
					int reservedPatient = Integer.parseInt(st.nextToken());
					int size = Integer.parseInt(st.nextToken());
					for (int j = 0; j < size; j++) {
						TimeDistribution2 t = new TimeDistribution2();
						t.setStartTime(new Time(st.nextToken()));
						t.setEndTime(new Time(st.nextToken()));
						t.setNonReservedPatient(Integer
								.parseInt(st.nextToken()));
						t.setReservedPatient(Integer.parseInt(st.nextToken()));
						String temp = st.nextToken();
						if (temp.compareTo("CONST") == 0) {
							t.setType(Const.TIME_DISTRIBUTION_TYPE.CONST, -1);
						} else if (temp.compareTo("EXPONENTIAL") == 0) {
							t.setType(Const.TIME_DISTRIBUTION_TYPE.EXPONENTIAL,
									-1);
						} else {
							// Only CONST and EXPONENTIAL are named for process slots; every other
							// token must parse as a user-defined number.
							t.setType(Const.TIME_DISTRIBUTION_TYPE.USER_DEFINE,
									Integer.parseInt(temp));
						}
						p.getTimeDistribution2List().add(t);
					}
					size = Integer.parseInt(st.nextToken());
					for (int j = 0; j < size; j++) {
						p.getEntityList().add(Integer.parseInt(st.nextToken()));
						p.getEntityTimeDistributionList().add(
								Integer.parseInt(st.nextToken()));
					}
					// The totals are recomputed from the parsed slots and compared with the stored
					// ones as a consistency check.
					p.setNonReservedPatient();
					p.setReservedPatient();
					if (p.getNonReservedPatient() != nonReservedPatient
							|| p.getReservedPatient() != reservedPatient) {
						new ErrorMessage(10);
						// Thrown inside the try, so the shared catch below ends process reading.
						// Processes already parsed stay in _processList, and later ones are
						// skipped.
						throw new java.io.IOException();
					}
					_processList.add(p);
				}
			} catch (IOException e) {
				new ErrorMessage(10);
			}
			try (Reader streamReader = new InputStreamReader(
					new FileInputStream(newfile.toString() + ".cross"),
					"UTF-8");
					BufferedReader reader = new BufferedReader(streamReader);) {
				String str;
				for (int i = 0; i < crossListSize; i++) {
					Cross c = new Cross();
					str = reader.readLine();
					StringTokenizer st = new StringTokenizer(str);
					// Line layout: the stored number, then the x and y of the cross's single
					// position.
					c.setNum(Integer.parseInt(st.nextToken()));
					c.setPosition(
							0,
							new Point2D(Double.parseDouble(st.nextToken()),
									Double.parseDouble(st.nextToken())));
					_crossList.add(c);
				}
			} catch (IOException e) {
				new ErrorMessage(10);
			}
			try (Reader streamReader = new InputStreamReader(
					new FileInputStream(newfile.toString() + ".link"), "UTF-8");
					BufferedReader reader = new BufferedReader(streamReader);) {
				String str;
				for (int i = 0; i < linkListSize; i++) {
					str = reader.readLine();
					StringTokenizer st = new StringTokenizer(str);
					// Six integers in Link constructor order: number, left, left number, right,
					// right number, length.
					Link l = new Link(Integer.parseInt(st.nextToken()),
							Integer.parseInt(st.nextToken()),
							Integer.parseInt(st.nextToken()),
							Integer.parseInt(st.nextToken()),
							Integer.parseInt(st.nextToken()),
							Integer.parseInt(st.nextToken()));
					_linkList.add(l);
				}
			} catch (IOException e) {
				new ErrorMessage(10);
			}
			// initialize empties the old vectors in place before the fields are pointed at the new
			// ones. Lists obtained earlier from the getters therefore end up empty rather than
			// holding the previous model.
			initialize();
			entityList = _entityList;
			processList = _processList;
			crossList = _crossList;
			linkList = _linkList;
			startTime = _startTime;
			endTime = _endTime;
			timeInterval = _timeInterval;
			// Returns true whenever a file was given, even if reading raised error messages; false
			// only for null.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get current simulation.
	 * 
	 * @return current simulation.
	 */
	public Simulation getCurrentSimulation() {
		return currentSimulation;
	}

	/**
	 * Creates the new simulation.
	 */
	public void newSimulation() {
		// Speed carries over to the replacement; everything else starts from a new Simulation(1).
		int speed = currentSimulation.getSpeed();
		currentSimulation = new Simulation(1);
		currentSimulation.setSpeed(speed);
	}

	public void addExperimentNumber() {
		experimentNumber += 1;
	}

	public int getExperimentNumber() {
		return experimentNumber;
	}

	public void resetExperimentNumber() {
		experimentNumber = 0;
	}

	/**
	 * Check if all points are connected.
	 */
	public boolean checkGraph() {
		// Nodes are numbered with entity instances first, in entity then instance order, followed
		// by crosses. element holds the list index, and elementNumber holds the instance number,
		// or -1 for a cross.
		Vector<Boolean> elementCheck = new Vector<Boolean>();
		Vector<Integer> element = new Vector<Integer>();
		Vector<Integer> elementNumber = new Vector<Integer>();
		Stack<Integer> stack = new Stack<Integer>();
		int n = 0;

		for (int i = 0; i < entityList.size(); i++) {
			for (int j = 0; j < entityList.elementAt(i).getNum(); j++) {
				element.add(i);
				elementNumber.add(j);
			}
		}
		for (int i = 0; i < crossList.size(); i++) {
			element.add(i);
			elementNumber.add(-1);
		}
		n = element.size();
		for (int i = 0; i < n; i++) {
			elementCheck.add(false);
		}

		// Depth-first search from node 0. With no entities or crosses, the stack stays empty and
		// the graph counts as connected.
		if (n > 0) {
			stack.push(0);
		}
		while (!stack.isEmpty()) {
			int current = stack.pop();
			// A node may be pushed several times through different links; only its first pop
			// expands it.
			if (elementCheck.elementAt(current)) {
				continue;
			} else {
				for (int j = 0; j < linkList.size(); j++) {
					int left = linkList.elementAt(j).getLeft();
					int leftNum = linkList.elementAt(j).getLeftNumber();
					int right = linkList.elementAt(j).getRight();
					int rightNum = linkList.elementAt(j).getRightNumber();
					// Each link is followed in both directions, pushing every node whose (index,
					// number) equals the opposite endpoint; an endpoint that matches no node adds
					// nothing.
					if (element.elementAt(current) == left
							&& elementNumber.elementAt(current) == leftNum) {
						for (int k = 0; k < n; k++) {
							if (element.elementAt(k) == right
									&& elementNumber.elementAt(k) == rightNum) {
								stack.push(k);
							}
						}
					} else if (element.elementAt(current) == right
							&& elementNumber.elementAt(current) == rightNum) {
						for (int k = 0; k < n; k++) {
							if (element.elementAt(k) == left
									&& elementNumber.elementAt(k) == leftNum) {
								stack.push(k);
							}
						}
					}
				}
			}
			// Marked after its links are scanned; a node pushed again through a self-link is
			// skipped when popped.
			elementCheck.set(current, true);
		}

		// Any node not reached lies outside node 0's component; for example, one cross with no
		// links makes the result false.
		for (int i = 0; i < n; i++) {
			if (!elementCheck.elementAt(i)) {
				return false;
			}
		}
		return true;
	}
}
