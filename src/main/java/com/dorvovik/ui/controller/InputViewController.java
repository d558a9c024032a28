package com.dorvovik.ui.controller;

import com.dorvovik.net.AnswerPacket;

/**
 * A screen that collects an answer. The section validates it before survey steps and reads its
 * packet when a survey question is answered.
 */
public interface InputViewController {

	/** The answer as it stands on screen, or null when there is nothing to send. */
	AnswerPacket getAnswerPacket();

	/** Fills the screen from an earlier answer; called before the screen is first shown. */
	void setInitialValueFromAnswerPacket(AnswerPacket packet);

	/** True when the answer may be sent; with tellReason a failure is explained to the user. */
	boolean validateAnswer(boolean tellReason);
}
