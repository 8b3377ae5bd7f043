/*
 * Sets a socket's receive buffer to 20000 bytes, printing a message if the socket rejects it.
 */
import java.net.Socket;
import java.net.SocketException;

class SocketTuner {
    public SocketTuner(Socket socket) {
        try {
            socket.setReceiveBufferSize(20000);
        } catch (SocketException socketException) {
            System.out.println("Error setting Recv buffer size");
        }
    }
}
