package de.valmevel.et66.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Eine Zeile eines Fragebogens (Aufgabe, Überschrift oder Seitenwechsel).
 * Die Bögen stehen in der Ressource questionaire.txt.
 */
public class QuestionaireItem {

	/** Fragebögen je Bogen-Kennung (Testform-Index oder "E" für den Elternfragebogen) */
	private static HashMap<String, ArrayList<QuestionaireItem>> questionaires = null;

	private final int index;
	private final String question;
	private final int category;
	private final String cornerstone;
	private final int cornerstoneType;
	private final int probability;
	private final boolean displayNegationBox;
	private final boolean label;
	private final boolean pagebreak;

	private QuestionaireItem(String[] field) {
		index = Integer.parseInt(field[1]);
		category = Integer.parseInt(field[2]);
		cornerstone = field[3];
		cornerstoneType = Integer.parseInt(field[4]);
		probability = Integer.parseInt(field[5]);
		displayNegationBox = field[6].equals("N");
		label = field[6].equals("L");
		pagebreak = field[6].equals("P");
		question = field.length > 7 ? field[7] : "";
	}

	/**
	 * Gibt die Zeilen eines Bogens zurück.
	 * @param key Testform-Index oder "E" für den Elternfragebogen
	 */
	static synchronized QuestionaireItem[] getQuestionaire(String key) {
		if (questionaires == null) {
			questionaires = new HashMap<String, ArrayList<QuestionaireItem>>();
			for (String[] field : readTable("questionaire.txt"))
				questionaires.computeIfAbsent(field[0], k -> new ArrayList<QuestionaireItem>()).add(new QuestionaireItem(field));
		}
		return questionaires.getOrDefault(key, new ArrayList<QuestionaireItem>()).toArray(new QuestionaireItem[0]);
	}

	/**
	 * Liest eine Tabelle dieses Pakets: je Zeile die durch ";" getrennten Felder,
	 * ohne Leer- und Kommentarzeilen (#).
	 */
	static ArrayList<String[]> readTable(String resource) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				QuestionaireItem.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.startsWith("#") && line.trim().length() > 0)
					rows.add(line.split(";", -1));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rows;
	}

	/** angezeigte Nummer, 0 = keine */
	public int getIndex() {
		return index;
	}

	public String getQuestion() {
		return question;
	}

	/** -1 keine, 0 KM, 1 HM, 2 KOG, 3 SPR */
	public int getCategory() {
		return category;
	}

	/** Grenzstein, z.B. "G-12"; "" = keiner */
	public String getCornerstone() {
		return cornerstone;
	}

	/** 1 oder 2: die beiden Grenzstein-Alter einer Testform */
	public int getCornerstoneType() {
		return cornerstoneType;
	}

	/** P_i in Prozent, -1 = nicht angezeigt */
	public int getProbability() {
		return probability;
	}

	public boolean isDisplayNegationBox() {
		return displayNegationBox;
	}

	public boolean isLabel() {
		return label;
	}

	public boolean isPagebreak() {
		return pagebreak;
	}
}
