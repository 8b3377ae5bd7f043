class CommandThread2 extends Thread {
    String label;
    String command;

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
	try {
	    Runtime.getRuntime().exec(command);
	} catch (Exception e) {
	    new MessageThread("Cannot run " + command, "Error!", devwin.window, true);
	}
    }
}
