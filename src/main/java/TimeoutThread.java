/**
 * Starts itself on construction, sleeps the given seconds and then, unless cancelled is set or the
 * sleep is interrupted, closes the linked option box. The box unlinks itself once its dialog
 * returns, and with no linked box, firing does nothing.
 */
class TimeoutThread extends Thread
{
    CommandWindow frame = null;
    OptionBox optionBox = null;
    int delayMillis;
    boolean cancelled = false;
    
    public TimeoutThread(int seconds, Object object)
    {
        delayMillis = seconds * 1000;
        if (object instanceof CommandWindow)
            frame = (CommandWindow) object;
        else if (object instanceof OptionBox)
            optionBox = (OptionBox) object;
        start();
    }
    
    public void run()
    {
        try 
        {
        	sleep(delayMillis);
        	if (!cancelled)
        		fireTimeout();
        }
        catch ( InterruptedException e)
        {
        	
        }
    }
    
    public void fireTimeout()
    {
        if (optionBox != null)
        {
            optionBox.close();
            System.out.println("MyOptionBox Timeout fired and sent!");
        }
        
    }
    
}
