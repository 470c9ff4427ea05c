/*
 * Stand-in for the RootShell library's command: the lines to run as root, with their output
 * handed back line by line through commandOutput.
 */
package com.stericson.RootShell.execution;

public class Command {
	final int id;
	final String[] lines;

	public Command(int id, String... command) {
		this.id = id;
		this.lines = command;
	}

	public void commandOutput(int id, String line) {
	}

	/** The shell runs a command to its end inside add, so nothing is left to wait for. */
	public void finish() {
	}
}
