import com.sdk.ConnectionDetailsMqtt;
import com.sdk.IoStream;
import com.sdk.IoStreamMQTT;

/**
 * Sends each HEX command to a device through an MQTT broker and prints the responses.
 * Arguments: HOST PORT USER PASSWORD DEVICE CLIENT TLS HEX...
 */
public class SendCommand {
	public static void main(String[] args) throws Exception {
		ConnectionDetailsMqtt details = new ConnectionDetailsMqtt();
		details.setHostName(args[0]);
		details.setPort(Integer.parseInt(args[1]));
		details.setUserName(args[2]);
		details.setPassword(args[3]);
		details.setDeviceId(args[4]);
		details.setClientId(args[5]);
		details.setStreamSecurity(Boolean.parseBoolean(args[6]));
		IoStream io = new IoStreamMQTT(details, 0);
		io.beginIoSession();
		for (int i = 7; i < args.length; i++) {
			byte[] cmd = new byte[args[i].length() / 2];
			for (int j = 0; j < cmd.length; j++) {
				cmd[j] = (byte) Integer.parseInt(args[i].substring(2 * j, 2 * j + 2), 16);
			}
			byte[] rsp = new byte[1024];
			int size = io.sendAndReceive(cmd, 0, cmd.length, rsp, 0);
			StringBuilder hex = new StringBuilder();
			for (int j = 0; j < size; j++) {
				hex.append(String.format("%02X", rsp[j]));
			}
			System.out.println(size + " " + hex);
		}
		io.completeIoSession();
	}
}
