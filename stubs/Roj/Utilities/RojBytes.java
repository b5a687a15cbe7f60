// Sustituto de la libreria Roj.Utilities del fabricante (ningun registro la sirve):
// buffer de bytes que crece por concatenacion.
package Roj.Utilities;

import java.io.ByteArrayOutputStream;

public class RojBytes
{
	private ByteArrayOutputStream oBytes = new ByteArrayOutputStream();

	public void concat(String szpTexto) { oBytes.writeBytes(szpTexto.getBytes()); }

	// Anyade los ipLong primeros bytes
	public void concat(byte[] bpDatos, int ipLong) { oBytes.write(bpDatos, 0, ipLong); }

	public byte[] getBytes() { return oBytes.toByteArray(); }
}
