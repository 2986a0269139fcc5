package com.evberix.zigui.contactselect;

/**
 * 一条成绩
 */
public class ScoreChild {

	private String term;
	private String ksmc;
	private String score;
	private String avgScore;

	public String getTerm() {
		return term;
	}

	public String getKsmc() {
		return ksmc;
	}

	public String getScore() {
		return score;
	}

	public String getAvgScore() {
		return avgScore;
	}
}
