/*
 * Bare AWT component carrying only a reference to a layout slot.
 */
import java.awt.Component;

class HostComponent extends Component
{
    LayoutSlot target = null;
    
    public HostComponent()
    {
    }
}
