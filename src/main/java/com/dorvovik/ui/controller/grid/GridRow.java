package com.dorvovik.ui.controller.grid;

/**
 * One question row of a grid: the text from its "gridquestion<N>" property, N as its id, and the
 * optional "-if" and "-deny-if" clauses given for it.
 */
public class GridRow {
	private final String name;
	private final String id;
	private String ifClause;
	private String denyClause;

	public GridRow(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public void setIfClause(String ifClause) {
		this.ifClause = ifClause;
	}

	public void setDenyClause(String denyClause) {
		this.denyClause = denyClause;
	}
}
