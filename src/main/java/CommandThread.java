import java.io.PrintStream;

/* Sends commands, gets output and passes it to the output stream...
 */
class CommandThread extends Thread
{
	CommandWindow owner; // Calls method to send out command
	String command;
	PrintStream out;
	/**
	 * Constructs a new thread for query execution.
	 * If the query is likely to take a while, runs it
	 * in a separate thread, otherwise performs the query
	 * immediately
	 */
	public CommandThread(CommandWindow parent, String query, PrintStream socketOut)
	{
		super();
		owner = parent;
		out = socketOut;
		command = query;
		if (command.startsWith("OpenWindow") || command.startsWith("confirm") // Takes a while, too
		    || command.startsWith("yesNo") || command.startsWith("graphOperation"))
			start(); // Run independently in background
		else
			run();	// Performs in the current thread
	}	
public void run()
{ // Fires off the command, writes the response to the stream...
	String answer;
	
	// Strips one trailing CRLF before sending.
	if (command.endsWith("\r\n"))
		command = command.substring(0, command.length() - 2);
	answer = owner.connection.sendCommand(command);
	// A reply of exactly "No" is not logged. A null reply throws here.
	if (!answer.equals ("No"))
	{
		out.println(answer + "\r\n");
	}
}
}
