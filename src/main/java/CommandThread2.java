class CommandThread2 extends Thread {
    String label;
    String command;

    /**
     * On Windows an error is shown and the thread is never started.
     */
    public CommandThread2(String command, String label) {
	if (devwin.isWindows) {
	    new MessageThread("Cannot run ssh -X in windows", "Error!", devwin.window, true);
	    return;
	}
	this.command = command;
	this.label = label;
	start();
    }

    public void run() {
	// The command is split on whitespace, so a quoted argument containing spaces is not kept
	// together.
	try {
	    // the output is not read, so it goes nowhere and cannot fill a pipe
	    new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true)
		.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
	} catch (Exception e) {
	    new MessageThread("Cannot run " + command, "Error!", devwin.window, true);
	}
    }
}
