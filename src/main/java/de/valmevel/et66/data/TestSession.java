/*
 * Holds the data of one test session: general details, parent and researcher answers, scale sums,
 * comment fields and a general comment. Working state is marked transient, so Java serialization
 * leaves it out. Answers are kept as Integer lists and turned into and back from strings with one
 * character per answer. checkTestform derives validAge from the age array and the chosen testform
 * index. The redraw flags are linked: setShortQuestionaire(true) clears disableRedraw, and
 * disableRedraw decides whether getScaleIndex(5) returns the stored scale value or an empty one.
 */
package de.valmevel.et66.data;

import java.io.Serializable;
import java.util.ArrayList;

public class TestSession implements Serializable {
	/**
	 * Serialized sessions only deserialize while this value matches the one they were written
	 * with; changing it makes reading them throw InvalidClassException.
	 */
	private static final long serialVersionUID = -9136986014624843042L;
	/**
	 * transient means: Do not store this variable in database
	 */
	// Generale Daten
	private transient long testSessionID = -1;
	/**
	 * Transient fields are not restored on deserialization and their initializers do not run, so
	 * testSessionID and personID come back as 0 rather than -1, and the IndexValue fields, lists
	 * and arrays come back as null until a setter fills them again.
	 */
	private transient long personID = -1;
	private transient IndexValue lowestIndex = new IndexValue();
	private transient IndexValue highestIndex = new IndexValue();
	/**
	 * Capacity 2 is only the starting size; addFirstStoneList and addSecondStoneList grow the
	 * lists past it.
	 */
	private transient ArrayList<QuestionaireItem> firstStoneList = new ArrayList<QuestionaireItem>(2);
	private transient ArrayList<QuestionaireItem> secondStoneList = new ArrayList<QuestionaireItem>(2);


	// Generale Daten
	private String attendant = "";
	private String examiner = "";
	private String beginn = "";
	private String end = "";
	private int[] testdate = { -1, -1, -1 }; // [Monat][Tag][Jahr]
	/**
	 * Being transient, age is null on a deserialized session, and checkTestform reads age[0] to
	 * age[2], so setAge must come first there.
	 */
	private transient int[] age = { -1, -1, -1 }; // [Jahr][Monat][Tag]
	private long parentQuestionaireDate = -1;
	private String parentQuestionaireAttendand = "";
	private boolean ageCorrection = false;
	/**
	 * This class writes validAge only through setValidAge, which checkTestform calls; it is
	 * serialized, so a restored session keeps the last result even though age is not restored.
	 */
	private boolean validAge = false;

	// Protokoll
	private int testform = 0;
	private boolean shortQuestionaire = false;
	private boolean shortParentQuestionaire = false;
	private ArrayList<Integer> parentData = new ArrayList<Integer>();
	private ArrayList<Integer> researcherData = new ArrayList<Integer>();
	private transient QuestionaireItem[] researchQuestionaire = new QuestionaireItem[0];
	private transient QuestionaireItem[] parentQuestionaire = new QuestionaireItem[0];
	private int parentsum = 0;
	private int[] scaleSum = new int[6];
	/**
	 * Six entries, one per scale, matching scaleSum; indexes 0 to 5 work with getScaleIndex and
	 * setScaleIndex, others throw ArrayIndexOutOfBoundsException.
	 */
	private transient IndexValue[] scaleIndex = { new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue(), new IndexValue() };
	private int[] subtestPainting = { -1, -1, -1, -1, -1, -1, -1, -1 };
	private int[] commentFieldIndex = { -1, -1, -1, -1, -1 }; // -1 = Choose me
	private String[] comments = { "", "", "", "", "" };
	private transient boolean displayRedraw = false;
	private transient boolean disableRedraw = false;
	private String generalComment = "";
	// Modification
	private long modification = System.currentTimeMillis();

	public long getTestSessionID() {
		return testSessionID;
	}

	/**
	 * Converts the parent data to String Return parent data string
	 */
	public String getParentDataString() {
		// Appends each Integer's decimal text with no separator, so [1, 0, 2] becomes "102" and an
		// empty list gives ""; setParentData reads this back one character per answer.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parentData.size(); i++) {
			sb.append(parentData.get(i) + "");
		}
		return sb.toString().trim();
	}

	/**
	 * Converts the researcher data to String Return researcher data string
	 */
	public String getResearcherDataString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < researcherData.size(); i++) {
			sb.append(researcherData.get(i) + "");
		}
		return sb.toString().trim();
	}

	/**
	 * Writes a string into the temporary researcher data arraylist
	 * @param data The researcher data string
	 */
	public void setResearcherData(String data) {
		// Clearing first means an empty string leaves an empty list, while null throws
		// NullPointerException at data.length(). The regex "(?!^)" splits before every character
		// except the first, so "102" gives "1", "0", "2" and then [1, 0, 2]; a non-digit makes
		// Integer.parseInt throw NumberFormatException with the list partly filled.
		researcherData.clear();
		if (data.length() == 0)	return;
		String[] d = data.split("(?!^)");
		for (int i = 0; i < d.length; i++) {
			if (d[i].length() > 0) {
				researcherData.add(Integer.parseInt(d[i]));
			}
		}
	}

	/**
	 * Writes a string into the temporary parent data arraylist
	 * @param data The parent data string
	 */
	public void setParentData(String data) {
		// Same per-character parse as setResearcherData but without the empty-piece check: "31"
		// gives [3, 1], "" clears the list.
		parentData.clear();
		if (data.length() == 0)	return;
		String[] d = data.split("(?!^)");
		for (int i = 0; i < d.length; i++) {
			parentData.add(Integer.parseInt(d[i]));
		}
	}

	public void setTestSessionID(long sessionID) {
		testSessionID = sessionID;
	}

	public long getPersonID() {
		return personID;
	}

	public void setPersonID(long personID) {
		this.personID = personID;
	}

	public String getAttendant() {
		return attendant;
	}

	public void setAttendant(String attendant) {
		this.attendant = attendant;
	}

	public String getExaminer() {
		return examiner;
	}

	public void setExaminer(String examiner) {
		this.examiner = examiner;
	}

	public String getBeginn() {
		return beginn;
	}

	public void setBeginn(String beginn) {
		this.beginn = beginn;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public int[] getTestdate() {
		return testdate;
	}

	public void setTestdate(int[] testdate) {
		this.testdate = testdate;
	}

	public int[] getAge() {
		return age;
	}

	public void setAge(int[] age) {
		this.age = age;
	}

	public boolean isAgeCorrection() {
		return ageCorrection;
	}

	public void setAgeCorrection(boolean ageCorrection) {
		this.ageCorrection = ageCorrection;
	}

	/**
	 * Testform index
	 * 0 = <= 7,5 MM
	 * 1 = <= 9 MM
	 * 2 = <= 12 MM
	 * 3 = <= 15 MM
	 * 4 = <= 18 MM
	 * 5 = <= 21 MM
	 * 6 = <= 24 MM
	 * 7 = <= 30 MM
	 * 8 = <= 36 MM
	 * 9 = <= 42 MM
	 * 10 = <= 48 MM
	 * 11 = <= 60 MM
	 * 12 = <= 72 MM
	 * 13 = > 72 MM
	 * @return tesftorm as index
	 */
	public int getTestform() {
		return testform;
	}

	/**
	 * Sets the index of the testform
	 * @param testform
	 */
	public void setTestform(int testform) {
		this.testform = testform;
	}

	/**
	 * Checks if the age is in the age range of the test form
	 */
	public void checkTestform() {
		// Age ([Jahr][Monat][Tag]) becomes months, a day counting as 1/30 month: {1, 2, 15} gives
		// 12 + 2 + 0.5 = 14.5, which lands in the <= 15 band, index 3. validAge is true only if
		// the age is at least 6 months and that index equals testform; testform itself is not
		// changed. {0, 5, 20} gives about 5.67 and is invalid for any testform.
		int index = 13; // default: older than 72 months
		float month = age[1] + (age[0] * 12) + (age[2] / 30f);
		if      (month <= 7.5f)  index = 0;
		else if (month <= 9f   ) index = 1;
		else if (month <= 12f  ) index = 2;
		else if (month <= 15f  ) index = 3;
		else if (month <= 18f  ) index = 4;
		else if (month <= 21f  ) index = 5;
		else if (month <= 24f  ) index = 6;
		else if (month <= 30f  ) index = 7;
		else if (month <= 36f  ) index = 8;
		else if (month <= 42f  ) index = 9;
		else if (month <= 48f  ) index = 10;
		else if (month <= 60f  ) index = 11;
		else if (month <= 72f  ) index = 12;
		// Check if child is younger than 6 months
		if (month < 6f)	setValidAge(false);
		// Testform by age
		else if (index == testform)	setValidAge(true);
		// Age does not match the selected testform
		else setValidAge(false);
	}

	public boolean isShortQuestionaire() {
		return shortQuestionaire;
	}

	/**
	 * Setting true also clears disableRedraw, so getScaleIndex(5) returns the stored value again;
	 * setting false leaves disableRedraw as it is.
	 */
	public void setShortQuestionaire(boolean shortQuestionaire) {
		// Enable redraw if it's the short questionaire
		if (shortQuestionaire)	setDisableRedraw(false);
		this.shortQuestionaire = shortQuestionaire;
	}

	/**
	 * Getters here return the stored list or array itself and setters store the given one without
	 * copying, so changes a caller makes through either reference show up in the session.
	 */
	public ArrayList<Integer> getParentData() {
		return parentData;
	}

	public void setParentData(ArrayList<Integer> parentData) {
		this.parentData = parentData;
	}

	public ArrayList<Integer> getResearcherData() {
		return researcherData;
	}

	public void setResearcherData(ArrayList<Integer> researcherData) {
		this.researcherData = researcherData;
	}

	public int[] getScaleSum() {
		return scaleSum;
	}

	public int getScaleSum(int index) {
		return scaleSum[index];
	}

	public void setScaleSum(int[] scaleSum) {
		this.scaleSum = scaleSum;
	}

	public void setScaleSum(int scaleSum, int index) {
		// The index must lie within the current array, 0 to 5 for the default one.
		this.scaleSum[index] = scaleSum;
	}

	public int[] getSubtestPainting() {
		return subtestPainting;
	}

	public void setSubtestPainting(int[] subtestPainting) {
		this.subtestPainting = subtestPainting;
	}

	public int[] getCommentFieldIndex() {
		return commentFieldIndex;
	}

	public void setCommentFieldIndex(int[] commentFieldIndex) {
		this.commentFieldIndex = commentFieldIndex;
	}

	public void setCommentFieldIndex(int commentFieldIndex, int index) {
		this.commentFieldIndex[index] = commentFieldIndex;
	}

	public String[] getComments() {
		return comments;
	}

	public void setComments(String[] comments) {
		this.comments = comments;
	}

	public void setComments(String comments, int index) {
		this.comments[index] = comments;
	}

	public String getGeneralComment() {
		return generalComment;
	}

	public void setGeneralComment(String generalComment) {
		this.generalComment = generalComment;
	}

	/**
	 * Initialised to the construction time in milliseconds; since the field is serialized, a
	 * restored session keeps its stored value instead.
	 */
	public long getModification() {
		return modification;
	}

	public void setModification(long modification) {
		this.modification = modification;
	}

	public boolean isValidAge() {
		return validAge;
	}

	public void setValidAge(boolean validAge) {
		this.validAge = validAge;
	}
	public void setQuestionaire(QuestionaireItem[] items) {
		this.researchQuestionaire = items;
	}

	public QuestionaireItem[] getQuestionaire() {
		return researchQuestionaire;
	}
	public QuestionaireItem getParentQuestionaire(int index) {
		return parentQuestionaire[index];
	}
	public void setParentQuestionaire(QuestionaireItem[] items) {
		this.parentQuestionaire = items;
	}

	public QuestionaireItem[] getParentQuestionaire() {
		return parentQuestionaire;
	}

	public QuestionaireItem getQuestionaire(int index) {
		return researchQuestionaire[index];
	}

	public long getParentQuestionaireDate() {
		return parentQuestionaireDate;
	}

	public void setParentQuestionaireDate(long date) {
		this.parentQuestionaireDate = date;
	}

	public String getParentQuestionaireAttendand() {
		return parentQuestionaireAttendand;
	}

	public void setParentQuestionaireAttendand(String parentQuestionaireAttendand) {
		this.parentQuestionaireAttendand = parentQuestionaireAttendand;
	}

	public boolean isShortParentQuestionaire() {
		return shortParentQuestionaire;
	}

	public void setShortParentQuestionaire(boolean shortParentQuestionaire) {
		this.shortParentQuestionaire = shortParentQuestionaire;
	}

	public int getParentsum() {
		return parentsum;
	}

	public void setParentsum(int parentsum) {
		this.parentsum = parentsum;
	}

	public boolean isDisplayRedraw() {
		return displayRedraw;
	}

	public void setDisplayRedraw(boolean displayRedraw) {
		this.displayRedraw = displayRedraw;
	}

	public boolean isDisableRedraw() {
		return disableRedraw;
	}

	public void setDisableRedraw(boolean disableRedraw) {
		this.disableRedraw = disableRedraw;
	}
	public IndexValue[] getScaleIndex() {
		return scaleIndex;
	}

	public void setScaleIndex(IndexValue[] scaleIndex) {
		this.scaleIndex = scaleIndex;
	}

	/**
	 * While disableRedraw is set, scale 5 gets a fresh empty IndexValue, so changes made to it
	 * never reach scaleIndex[5]; other indexes always return the stored element.
	 */
	public IndexValue getScaleIndex(int index) {
		// Scale 5 yields an empty value while redraw is disabled
		if ((index == 5) && isDisableRedraw())	return new IndexValue();
		else	return scaleIndex[index];
	}

	public void setScaleIndex(IndexValue value, int index) {
		this.scaleIndex[index] = value;
	}

	public IndexValue getLowestIndex() {
		return lowestIndex;
	}

	public void setLowestIndex(IndexValue lowestIndex) {
		this.lowestIndex = lowestIndex;
	}

	public IndexValue getHighestIndex() {
		return highestIndex;
	}

	public void setHighestIndex(IndexValue highestIndex) {
		this.highestIndex = highestIndex;
	}

	public ArrayList<QuestionaireItem> getFirstStoneList() {
		return firstStoneList;
	}

	public void setFirstStoneList(ArrayList<QuestionaireItem> firstStoneList) {
		this.firstStoneList = firstStoneList;
	}

	public void addFirstStoneList(QuestionaireItem item) {
		this.firstStoneList.add(item);
	}

	public ArrayList<QuestionaireItem> getSecondStoneList() {
		return secondStoneList;
	}

	public void setSecondStoneList(ArrayList<QuestionaireItem> secondStoneList) {
		this.secondStoneList = secondStoneList;
	}

	public void addSecondStoneList(QuestionaireItem item) {
		this.secondStoneList.add(item);
	}
};
