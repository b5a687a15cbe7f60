/*
 * Runs one TCP client connection for a framed exchange: EstablecerConexion opens the socket and
 * its two streams, Enviar writes a frame, Recibir reads the reply frame and Cerrar closes
 * everything. The stream fields are set only by EstablecerConexion, so it has to succeed before
 * the other three can work. Recibir treats the first 6 bytes of a frame as a header: a mode byte
 * followed by five characters parsed as the total frame length. The bytes after the header can be
 * rewritten through 16x16 lookup tables and encrypted or decrypted with the Rijndael setup held in
 * oEncrypt. Progress and timing go through escribeDebug.
 */
package OblaVo;

import BelsaNex.OpenLinkEncrypt;
import BelsaNex.OpenLinkException;

import Roj.Utilities.RojException;
import Roj.Utilities.RojFileDrv;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.zip.Inflater;

public class OplinkTCPIP extends OplObjeto implements java.io.Serializable {

public int iSocket=0;
public Socket IdConexion=null;
/**
 * Set by Enviar after the write and by Recibir after the header arrives, so TpoSerF minus TpoSerI
 * spans the wait for the reply.
 */
public long TpoSerI;
public long TpoSerF;
public OutputStream ConexIda=null;
public InputStream ConexVuelta=null;
/**
 * When 1, Enviar and Recibir refresh Hora and log conversion and cipher times; otherwise Hora is
 * not refreshed there.
 */
public int Monitor;

/**
 * Shared timestamp used by several methods; elapsed times are only meaningful when Monitor is 1,
 * because otherwise Tpo1 is read from a stale Hora.
 */
private Date Hora = new Date();
private long Tpo1=0;
private long Tpo2=0;
private float Dif=0;
private java.math.BigInteger iClavePuPr = new java.math.BigInteger("187");
private java.math.BigInteger iClavePu  = new java.math.BigInteger("3");
private java.math.BigInteger iClavePr  = new java.math.BigInteger("107");


private ClActividad oActividad;

/**
 * One cipher object is used for both directions: Enviar encrypts and Recibir decrypts through it.
 */
OpenLinkEncrypt oEncrypt = new OpenLinkEncrypt();

public OplinkTCPIP(ClActividad opActividad){
	oActividad = opActividad;
	// Selects the Rijndael mode so that the encryptRijndael calls in Enviar and Recibir run on a
	// prepared object.
	oEncrypt.setRijndael();
}

public void ASCIIaASCII(byte[] bTrama, int iInicio, int iLongitud){
	int[][] aTabla={{0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40},
                   {0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x40},
                   {0x40,187,0x7F,0x69,0x5B,0x6C,0x50,0x7D,0x4D,0x5D,0x5C,0x4E,0x6B,0x60,0x4B,0x61},
                   {0xF0,0xF1,0xF2,0xF3,0xF4,0xF5,0xF6,0xF7,0xF8,0xF9,0x7A,0x5E,0x4C,0x7E,0x6E,0x6F},
                   {0x7C,0xC1,0xC2,0xC3,0xC4,0xC5,0xC6,0xC7,0xC8,0xC9,0xD1,0xD2,0xD3,0xD4,0xD5,0xD6},
                   {0xD7,0xD8,0xD9,0xE2,0xE3,0xE4,0xE5,0xE6,0xE7,0xE8,0xE9,0x4A,0xE0,0x5A,0xBA,0x6D},
                   {0x79,0x81,0x82,0x83,0x84,0x85,0x86,0x87,0x88,0x89,0x91,0x92,0x93,0x94,0x95,0x96},
                   {0x97,0x98,0x99,0xA2,0xA3,0xA4,0xA5,0xA6,0xA7,0xA8,0xA9,0xC0,0x4F,0xD0,0xBD,0x40},
                   {0x68,0xDC,0x51,0x42,0x43,0x44,0x47,0x48,0x52,0x53,0x54,0x57,0x56,0x58,0x63,0x67},
                   {0x71,0x9C,0x9E,0xCB,0xCC,0xCD,0xDB,0xDD,0xDF,0xEC,0xFC,0x70,0xB1,0x80,0xBF,0x40},
                   {0x45,0x55,0xCE,0xDE,0x6A,0x7B,0x9A,0x9B,0xAB,0xAF,0x5F,0xB8,0xB7,0xAA,0x8A,0x8B},
                   {0x40,0x40,0x40,0x40,0x40,0x65,0x62,0x64,0xB4,0x40,0x40,0x40,0x40,0xB0,0xB2,0x40},
                   {0x40,0x40,0x40,0x40,0x40,0x40,0x46,0x66,0x40,0x40,0x40,0x40,0x40,0x40,0x40,0x9F},
                   {0x8C,0xAC,0x72,0x73,0x74,0x40,0x75,0x76,0x77,0x40,0x40,0x40,0x40,0x49,0x78,0x40},
                   {0xEE,0x59,0xEB,0xED,0xCF,0xEF,0xA0,0x8E,0xAE,0xFE,0xFB,0xFD,0x8D,0xAD,0xBC,0xBE},
                   {0xCA,0x8F,0x40,0xB9,0xB6,0xB5,0xE1,0x9D,0x90,0xA1,0xB3,0xDA,0xFA,0xEA,0x40,0x41}};
	int i=0;
	int radio=16;
	int mascara=radio - 1;
	int x=0, y=0;
	for(i=iInicio; i < iLongitud; i++){
		int j=bTrama[i] & 0xFF;
		y = carAdec(Character.forDigit(j & mascara, radio));
		j >>>= 4;
		x = carAdec(Character.forDigit(j & mascara, radio));
		bTrama[i] = (byte)bTrama[i];

	  }
  }



/**
 * Rewrites bytes iInicio to iInicio+iLongitud-1 in place, using each byte's high nibble as the
 * table row and its low nibble as the column. iTabla 37 picks tablaBase037 and 1 or 284 picks
 * tablaBase284; any other value leaves the bytes unchanged.
 */
public void ASCIIaEBCDIC(byte[] bTrama, int iInicio, int iLongitud, int iTabla){

	int[][] tablaBase284 = new int[16][];
	tablaBase284[0] = new int[]{0,1,2,3,4,5,6,7,8,5,21,11,12,13,14,15};
	tablaBase284[1] = new int[]{16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31};
	tablaBase284[2] = new int[]{64,187,127,105,91,108,80,125,77,93,92,78,107,96,75,97};
	tablaBase284[3] = new int[]{240,241,242,243,244,245,246,247,248,249,122,94,76,126,110,111};
	tablaBase284[4] = new int[]{124,193,194,195,196,197,198,199,200,201,209,210,211,212,213,214};
	tablaBase284[5] = new int[]{215,216,217,226,227,228,229,230,231,232,233,74,224,90,186,109};
	tablaBase284[6] = new int[]{121,129,130,131,132,133,134,135,136,137,145,146,147,148,149,150};
	tablaBase284[7] = new int[]{151,152,153,162,163,164,165,166,167,168,169,192,79,208,189,255};
	tablaBase284[8] = new int[]{64,64,64,64,64,64,64,64,64,64,64,64,64,64,64,64};
	tablaBase284[9] = new int[]{64,64,64,64,64,64,64,64,64,64,64,64,64,64,64,64};
	tablaBase284[10] = new int[]{65,170,176,177,159,178,73,181,161,180,154,138,95,202,175,188};
	tablaBase284[11] = new int[]{144,143,234,250,190,160,182,179,157,218,155,139,183,184,185,171};
	tablaBase284[12] = new int[]{100,101,98,102,99,103,158,104,116,113,114,115,120,117,118,119};
	tablaBase284[13] = new int[]{172,123,237,238,235,239,236,191,128,253,254,251,252,173,174,89};
	tablaBase284[14] = new int[]{68,69,66,70,67,71,156,72,84,81,82,83,88,85,86,87};
	tablaBase284[15] = new int[]{140,106,205,206,203,207,204,225,112,221,222,219,220,141,142,223};

	int[][] tablaBase037 = new int[16][];
	tablaBase037[0] = new int[]{0,1,2,3,4,5,6,7,8,5,21,11,12,13,14,15};
	tablaBase037[1] = new int[]{16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31};
	tablaBase037[2] = new int[]{64,90,127,123,91,108,80,125,77,93,92,78,107,96,75,97};
	tablaBase037[3] = new int[]{240,241,242,243,244,245,246,247,248,249,122,94,76,126,110,111};
	tablaBase037[4] = new int[]{124,193,194,195,196,197,198,199,200,201,209,210,211,212,213,214};
	tablaBase037[5] = new int[]{215,216,217,226,227,228,229,230,231,232,233,186,224,187,176,109};
	tablaBase037[6] = new int[]{121,129,130,131,132,133,134,135,136,137,145,146,147,148,149,150};
	tablaBase037[7] = new int[]{151,152,153,162,163,164,165,166,167,168,169,192,79,208,161,255};
	tablaBase037[8] = new int[]{32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47};
	tablaBase037[9] = new int[]{48,49,50,51,52,53,54,55,56,57,58,59,60,61,62,63};
	tablaBase037[10] = new int[]{65,170,74,177,159,178,106,181,189,180,154,138,95,202,175,188};
	tablaBase037[11] = new int[]{144,143,234,250,125,160,182,179,157,218,155,139,183,184,185,171};
	tablaBase037[12] = new int[]{100,101,98,102,99,103,158,104,116,113,114,115,120,117,118,119};
	tablaBase037[13] = new int[]{172,105,237,238,235,239,236,191,128,253,254,251,252,173,234,89};
	tablaBase037[14] = new int[]{68,69,66,70,67,71,156,72,84,81,82,83,88,85,86,87};
	tablaBase037[15] = new int[]{140,73,205,206,203,207,204,225,112,221,222,219,220,141,142,223};

		int i=0;
	int radio=16;
	int mascara=radio - 1;
	int x=0, y=0;
	for(i=iInicio; i < iLongitud+iInicio; i++){
		// Masking with 0xFF turns a negative byte into 0..255, so both nibbles stay within 0..15
		// and inside the 16-entry rows.
		int j=bTrama[i] & 0xFF;
		// The nibble goes to a hex digit and back through carAdec. For example, byte 0xC1 gives
		// j=193, low nibble 1 becomes column 1 and high nibble 12 becomes 'c' and then row 12.
		y = carAdec(Character.forDigit(j & mascara, radio));
		j >>>= 4;
		x = carAdec(Character.forDigit(j & mascara, radio));
if (iTabla==37){
bTrama[i] = (byte)tablaBase037[x][y];
}
else if (iTabla==1 || iTabla==284){
bTrama[i] = (byte)tablaBase284[x][y];
}
	  }
  }



  /**
   * Closes the output stream, the input stream and the socket in that order. It returns 0 on
   * success; an IOException from any close returns -1 and skips the closes after it.
   */
  public int Cerrar(){
	Hora = new Date();
	Tpo1 = Hora.getTime();
	escribeDebug("Cerrar Conexion .....: " + Hora.toString());
	try{
		ConexIda.close();
		ConexVuelta.close();
		IdConexion.close();
		escribeDebug("                     : Cerrando conexion");
		return 0;
	}
	catch(IOException e){
		System.err.println ("Error en el cierre");
		escribeDebug("                     : Error en cerrar conexion (" + e.getMessage() + ")");
		return(-1);
      }

 }

/**
 * Mirrors ASCIIaEBCDIC with reverse tables: the same nibble indexing over iInicio to
 * iInicio+iLongitud-1, and the same iTabla choice of 37 versus 1 or 284, with other values leaving
 * the bytes untouched.
 */
public void EBCDICaASCII(byte[] bTrama, int iInicio, int iLongitud, int iTabla){
int[][] tablaBase284 = new int[16][];
tablaBase284[0] = new int[]{0,1,2,3,4,9,6,7,8,9,10,11,12,13,14,15};
tablaBase284[1] = new int[]{16,17,18,19,20,10,22,23,24,25,26,27,28,29,30,31};
tablaBase284[2] = new int[]{32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32};
tablaBase284[3] = new int[]{32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32};
tablaBase284[4] = new int[]{32,160,226,228,224,225,227,229,231,166,91,46,60,40,43,124};
tablaBase284[5] = new int[]{38,233,234,235,232,237,238,239,236,223,93,36,42,41,59,172};
tablaBase284[6] = new int[]{45,47,194,196,192,193,195,197,199,35,241,44,37,95,62,63};
tablaBase284[7] = new int[]{248,201,202,203,200,205,206,207,204,96,58,209,64,39,61,34};
tablaBase284[8] = new int[]{216,97,98,99,100,101,102,103,104,105,171,187,240,253,254,177};
tablaBase284[9] = new int[]{176,106,107,108,109,110,111,112,113,114,170,186,230,184,198,164};
tablaBase284[10] = new int[]{181,168,115,116,117,118,119,120,121,122,161,191,208,221,222,174};
tablaBase284[11] = new int[]{162,163,165,183,169,167,182,188,189,190,94,33,175,126,180,215};
tablaBase284[12] = new int[]{123,65,66,67,68,69,70,71,72,73,173,244,246,242,243,245};
tablaBase284[13] = new int[]{125,74,75,76,77,78,79,80,81,82,185,251,252,249,250,255};
tablaBase284[14] = new int[]{92,247,83,84,85,86,87,88,89,90,178,212,214,210,211,213};
tablaBase284[15] = new int[]{48,49,50,51,52,53,54,55,56,57,179,219,220,217,218,127};

		int[][] tablaBase037 = new int[16][];
tablaBase037[0] = new int[]{0,1,2,3,4,9,6,7,8,9,10,11,12,13,14,15};
tablaBase037[1] = new int[]{16,17,18,19,20,10,22,23,24,25,26,27,28,29,30,31};
tablaBase037[2] = new int[]{128,129,130,131,132,133,134,135,136,137,138,139,140,141,142,143};
tablaBase037[3] = new int[]{144,145,146,147,148,149,150,151,152,153,154,155,156,157,158,159};
tablaBase037[4] = new int[]{32,160,226,228,224,225,227,229,231,241,162,46,60,40,43,124};
tablaBase037[5] = new int[]{38,233,234,235,232,237,238,239,236,223,33,36,42,41,59,172};
tablaBase037[6] = new int[]{45,47,194,196,192,193,195,197,199,209,166,44,37,95,62,63};
tablaBase037[7] = new int[]{248,201,202,203,200,205,206,207,204,96,58,35,64,180,61,34};
tablaBase037[8] = new int[]{216,97,98,99,100,101,102,103,104,105,171,187,240,253,254,177};
tablaBase037[9] = new int[]{176,106,107,108,109,110,111,112,113,114,170,186,230,184,198,164};
tablaBase037[10] = new int[]{181,126,115,116,117,118,119,120,121,122,161,191,208,221,222,174};
tablaBase037[11] = new int[]{94,163,165,183,169,167,182,188,189,190,91,93,175,168,39,215};
tablaBase037[12] = new int[]{123,65,66,67,68,69,70,71,72,73,173,244,246,242,243,245};
tablaBase037[13] = new int[]{125,74,75,76,77,78,79,80,81,82,185,251,252,249,250,255};
tablaBase037[14] = new int[]{92,247,83,84,85,86,87,88,89,90,178,212,214,210,211,213};
tablaBase037[15] = new int[]{48,49,50,51,52,53,54,55,56,57,179,219,220,217,218,127};

	int i=0;
	int radio=16;
	int mascara=radio - 1;
	int x=0, y=0;
	for(i=iInicio; i < iLongitud+iInicio; i++){
		int j=bTrama[i] & 0xFF;

		y = carAdec(Character.forDigit(j & mascara, radio));
		j >>>= 4;
		x = carAdec(Character.forDigit(j & mascara, radio));

if (iTabla==37){
bTrama[i] = (byte)tablaBase037[x][y];
}
else if (iTabla==1 || iTabla==284){
bTrama[i] = (byte)tablaBase284[x][y];
}
	}

  }


  /**
   * Changes AuxTrama in place and writes all of it. The steps run in a fixed order: whole-frame
   * table conversion, then the mode flag and body cipher. Returns 0 once the write succeeds and -1
   * on an IOException.
   */
  public int Enviar(byte[] AuxTrama, int iConversion, int iCifrado, int iBuffer){
  int LongTrama=AuxTrama.length;
	if (Monitor==1){
		escribeDebug("    Trama ...........: " + LongTrama + " bytes");
		escribeDebug("                     : " + Hora.toString());
	}
	if (iConversion!=0){
		if (Monitor==1){
			Hora = new Date();
		}
		Tpo1 = Hora.getTime();

		// Converts the entire frame, header included, so the header's length characters go out in
		// the converted form. Recibir converts the 6 header bytes back before parsing them.
		OPLinkConversion(1,AuxTrama,0,LongTrama,iConversion);
		if (Monitor==1){
			Hora = new Date();
			Tpo2 = Hora.getTime();
			Dif = Tpo2 - Tpo1;
			escribeDebug("    Tiempo Conversion: " + Dif + " milisegundos");
			escribeDebug("                     : Trama Convertida a EBCDIC");
		}
	}


	if (iCifrado==1){
		// Bit 4 of the first byte tells Recibir to decrypt the body. It is set after conversion,
		// so it ends up on the converted byte.
		AuxTrama[0]|=4;
		if (Monitor==1){
			Hora = new Date();
		}
		Tpo1 = Hora.getTime();
		// Only bytes from offset 6 onward are encrypted, so the header stays readable. A frame
		// shorter than 6 bytes makes this size negative and the allocation throws.
		byte[] bTramaEnc = new byte[LongTrama-6];
		System.arraycopy(AuxTrama,6,bTramaEnc,0,LongTrama-6);
		oEncrypt.encryptRijndael(bTramaEnc,LongTrama-6,true);
		System.arraycopy(bTramaEnc,0,AuxTrama,6,LongTrama-6);
		if (Monitor==1){
			Hora = new Date();
			Tpo2 = Hora.getTime();
			Dif = Tpo2 - Tpo1;
			escribeDebug("                     : Trama Descifrada con Rijndael (AES)");
			escribeDebug("    Tiempo Cifrado: " + Dif + " milisegundos");
		}
	}
	if (iCifrado==2){
		// Bit 8 marks this mode, and the body goes through the iConversion table a second time.
		// Recibir does not test this bit; it relies on its own iCifrado argument.
		AuxTrama[0]|=8;
		OPLinkConversion(1,AuxTrama,6,LongTrama-6,iConversion);
		if (Monitor==1){
			escribeDebug("Trama Cifrada con EBCDIC");
		}
	}


	try{
			ConexIda.write(AuxTrama,0,LongTrama);
			escribeDebug("    write ...........: Escribiendo (" + LongTrama + ") bytes");

  }catch(IOException e) {
  	escribeDebug("    write ...........: Exception (" + e.getMessage() + ")");
   return(-1);
  }
  Hora = new Date();
  TpoSerI=Hora.getTime();
  return(0);
  }


  /**
   * Returns 0 when the socket and streams are open. A failure returns -2 for an unknown host, -1
   * for other I/O errors, -3 for a SecurityException and -4 when the permission step fails.
   */
  public int EstablecerConexion(int uiPuerto,String Servidor, boolean bParPermisos){
  int Reintento=0;
  int iError=0;
  long Tpo1=0;
  long Tpo2=0;
  Date Hora = new Date();

// The permission assertion is tried only when the caller asks for it and os.arch is exactly "x86".
// If Class.forName cannot find PolicyEngine, the exception is caught and the method returns -4.
if (bParPermisos && (System.getProperty("os.arch").compareTo("x86")==0)) {
     try {
	     if (Class.forName("com.ms.security.PolicyEngine")!=null){
         PolicyEngine.assertPermission(PermissionID.NETIO);
	     }
	  }
	  catch(Exception e){
	     return (-4);
	  }
}

  do {
	try{
		IdConexion=new Socket(Servidor,uiPuerto);
		// Nagle's algorithm is turned off so that small frames are sent at once and not held back
		// waiting to be combined.
		IdConexion.setTcpNoDelay(true);
		ConexIda=new DataOutputStream(IdConexion.getOutputStream());
		ConexVuelta=new DataInputStream(IdConexion.getInputStream());

	} 	catch (UnknownHostException e) {
		    iError=-2;
	} 	catch (IOException e) {
			iError=-1;
	}	catch (SecurityException e) {
			iError=-3;
	}
	if (iError!=0){
		// Reintento becomes 1 on the first failure, so the error code is returned right away.
		if (++Reintento==1){
			return(iError);
		}
		Hora=new Date();
		Tpo1=Hora.getTime();
		do {
			  Hora=new Date();
			  Tpo2=Hora.getTime();
		} while((Tpo2-Tpo1)<=100);
	}
  } while(iError!=0);

  return(iError);
}


private void OPLEncriptarIDEA(byte[] bTrama, int iInicio, int iLong, boolean bEncript){
	String szClave=new String("PLACEHOLDER_KEY_");
	OpenLinkEncrypt oEncrypt=new OpenLinkEncrypt();
	oEncrypt.setKey(szClave.getBytes());

	try{
		if(bEncript)
			oEncrypt.EncryptIDEA(bTrama,iInicio,iLong,true);
		else
			oEncrypt.EncryptIDEA(bTrama,iInicio,iLong,false);
	}catch(Exception e){
		escribeDebug("Error al encriptar: " + e.getMessage());
	}

}


private void OPLEncriptarRijndael(byte[] bTrama, int iInicio, int iLong, boolean bEncript){
}


/**
 * Dispatches on iTipoConver: 1 runs the ASCIIaEBCDIC tables, 2 runs EBCDICaASCII and 3 runs
 * ASCIIaASCII. Any other value does nothing.
 */
private void OPLinkConversion(int iTipoConver, byte[] bTrama, int iInicio, int iLongitud, int iCodTabla){
	switch (iTipoConver){
		case 1:
			ASCIIaEBCDIC(bTrama,iInicio,iLongitud,iCodTabla);
			break;
		case 2:
			EBCDICaASCII(bTrama,iInicio,iLongitud,iCodTabla);
			break;
		case 3:
			ASCIIaASCII(bTrama,iInicio,iLongitud);
			break;
  }

}


  /**
   * Returns the complete frame, header included, as an array sized exactly to the length in the
   * header. A closed stream or failed header read throws OpenLinkException 13510054 after
   * recording that code in oActividad; a bad length throws 11521031. An IOException while reading
   * the body returns the bytes of "ERROR" and does not throw.
   */
  public byte[] Recibir(int iConversion, int iCifrado, int iBuffer) throws OpenLinkException{
  byte[] AuxTrama=new byte[iBuffer+19];
  int i=0;
  int Leidos;
  int LongTrama;
  String TramaVuelta;
  byte bModo;
  long Tpo1=0;
  long Tpo2=0;

  try{
	// La cabecera puede llegar en varios segmentos: se leen sus 6 bytes completos
	new DataInputStream(ConexVuelta).readFully(AuxTrama,0,6);
	Leidos=6;
	escribeDebug("    read ............: Leidos (" + Leidos + ") bytes de (" + 6 + "), acumulados " + (i+Leidos));
	Hora = new Date();
	TpoSerF = Hora.getTime();
	} catch(IOException e) {
		escribeDebug("    Error ...........: " + e.getMessage());
oActividad.setCodigo(13510054);
		throw new OpenLinkException(13510054);
	}

		if (Leidos==-1){
			escribeDebug("    Bytes Leidos ....: " + Leidos);
oActividad.setCodigo(13510054);
			throw new OpenLinkException(13510054);
		}
	if (iConversion!=0 || iCifrado==2){
		if (Monitor==1){
			Hora = new Date();
		}
		Tpo1 = Hora.getTime();

		// Only the 6 header bytes are converted here, because the length must be readable before
		// the body is fetched. The body is converted later, after any decryption.
		OPLinkConversion(2,AuxTrama,0,Leidos,iConversion);
		if (Monitor==1){
			Hora = new Date();
			Tpo2 = Hora.getTime();
			Dif = Tpo2 - Tpo1;
			escribeDebug("    Tiempo Conversion: " + Dif + " milisegundos");
		}
	}

	bModo=AuxTrama[0];
	escribeDebug("    Modo ............: " + bModo);
	// Characters 1 to 5 are parsed as a decimal total length. Non-digit content makes
	// Integer.parseInt throw NumberFormatException, which passes out of this method.
	TramaVuelta=new String(AuxTrama,1,Leidos-1);
	LongTrama=Integer.parseInt(TramaVuelta);
	escribeDebug("    Longitud Trama...: " + LongTrama);
	escribeDebug("    iBuffer .........: " + iBuffer);
	escribeDebug("    CABECERA VUELTA..: " + 19);
	// The length counts the header itself, so anything under 6 cannot be a valid frame.
	if(LongTrama<6 || LongTrama<Leidos){
		escribeDebug("    Error ...........: LongTrama < CABECERA");
oActividad.setCodigo(11521031);
		throw new OpenLinkException(11521031);
		}
	// The ceiling is iBuffer+19. For example, with iBuffer=100 a header saying 120 exceeds 119 and
	// is rejected before any body bytes are read.
	if(LongTrama>iBuffer+19){
		escribeDebug("    Error ...........: LongTrama > iBuffer + CABECERA VUELTA");
oActividad.setCodigo(11521031);
		throw new OpenLinkException(11521031);
		}
				byte[] bTramaDatos = new byte[LongTrama];
				System.arraycopy(AuxTrama,0,bTramaDatos,0,Leidos);
				escribeDebug("                     : Copiando en buffer " + Leidos + " bytes");
				i=6;
				while (i<LongTrama){
					try{
						// A single read may return fewer bytes than asked for, so the loop keeps
						// going until i reaches LongTrama. The offset i starts after the 6 header
						// bytes already copied.
						Leidos=ConexVuelta.read(bTramaDatos,i,LongTrama-i);
						escribeDebug("    read ............: Leidos (" + Leidos + ") bytes de (" + (LongTrama-6) + "), acumulados " + (i+Leidos));
						if (Leidos==-1){
							escribeDebug("    Bytes Leidos ....: " + Leidos);
oActividad.setCodigo(13510054);
							throw new OpenLinkException(13510054);
						}
						i+=Leidos;
					} catch(IOException e) {
						escribeDebug("    Error ...........: " + e.getMessage());
						System.err.println("Error en la recepcion");
						return ("ERROR".getBytes());
					}
				}

	// The mode byte's bit 4 is the flag Enviar sets for Rijndael. Bytes 6 onward are decrypted
	// before any table conversion, which reverses the order used when sending.
	if ((bModo & 4) != 0){
		byte[] bDatosEnc = new byte[LongTrama-6];
		System.arraycopy(bTramaDatos,6,bDatosEnc,0,LongTrama-6);
		oEncrypt.encryptRijndael(bDatosEnc,LongTrama-6,false);
		System.arraycopy(bDatosEnc,0,bTramaDatos,6,LongTrama-6);
		escribeDebug("                     : Trama Descifrada con Rijndael (AES)");
	}
	if (iConversion!=0){
		if (Monitor==1){
			Hora = new Date();
		}
		Tpo1 = Hora.getTime();
		OPLinkConversion(2,bTramaDatos,6,LongTrama-6,iConversion);
		Hora = new Date();
		Tpo2 = Hora.getTime();
		Dif = Tpo2 - Tpo1;
		escribeDebug("                     : Trama convertida a ASCII desde EBCDIC");
		escribeDebug("    Tiempo Conversion: " + Dif + " milisegundos");
	}
	if (iCifrado==2){
		OPLinkConversion(2,bTramaDatos,6,LongTrama-6,iConversion);
		escribeDebug("                     : Trama Descifrada con EBCDIC");
	}



	return (bTramaDatos);
  }

  /**
   * Maps a digit character back to its value. Character.forDigit with radix 16 produces lowercase
   * letters, so only 'a' to 'f' need cases and '0' to '9' fall through to Character.digit.
   */
  private byte carAdec(char cCar){
  switch(cCar){
    case 'a':
		return 10;
    case 'b':
		return 11;
    case 'c':
      	return 12;
    case 'd':
		return 13;
    case 'e':
		return 14;
    case 'f':
      	return 15;
  }
  return ((byte)Character.digit(cCar,10));
  }

  /**
   * Reads two 8-character decimal fields at offsets 19 and 27 as the compressed and real sizes,
   * then inflates into a buffer of the real size. Any exception, such as a non-numeric field or
   * bad deflate data, is only logged.
   */
  private void descomprimirTrama(byte[] bTramaComp, int iIni, int iFin){

 try{
 	Inflater decompress = new Inflater();

   String szCarCompr=new String(bTramaComp,19,8);
   String szCarReales=new String(bTramaComp,27,8);
   Integer ICompr=new Integer(szCarCompr);
   Integer IReales=new Integer(szCarReales);
   int iCompr=ICompr.intValue();
   int iReales=IReales.intValue();

   byte[] bTramaDesc = new byte[iReales];

   decompress.reset();
   decompress.setInput(bTramaComp,iIni,iIni + iFin);
   int iDesc=decompress.inflate(bTramaDesc,0,iReales);
   escribeDebug("iDesc: " + iDesc);
   decompress.end();
 }
 catch (Exception f){
	escribeDebug("Error: " + f.getMessage());
 }


}


	/**
	 * Does nothing unless oActividad.getDebug() returns 1. On os.arch "x86" it prints the line to
	 * standard output. Elsewhere it appends the line, prefixed with the activity's object, to a
	 * file in getDebDir() named after user.dir. For example, "/home/app" becomes "home_app.deb".
	 * If that write throws RojException, the line is printed to standard output instead.
	 */
	private void escribeDebug(String szLinea){
		if (oActividad.getDebug()==1){
			RojFileDrv fileDeb=new RojFileDrv();
			String szFichero=new String(System.getProperty("user.dir").substring(1));
			szFichero=szFichero.replace('/','_') + ".deb";
			if (System.getProperty("os.arch").compareTo("x86")!=0){
				String szFileDeb=oActividad.getDebDir() + szFichero;
				try {
					szLinea="[" + oActividad.getObject() + "] " + szLinea;
					fileDeb.writeEndFile(szFileDeb,szLinea,true);
				}catch(RojException e){
					System.out.println(szLinea);
				}
			}else System.out.println(szLinea);
		}
	}

}
