package BelsaNex;

import Roj.Utilities.RojUtilities;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

// Clase - OpenLinkEncrypt: cifrado de las tramas sobre el propio buffer y sin
// cambiar su longitud (modo CFB de 8 bits con vector inicial a cero)

public class OpenLinkEncrypt
	{
	private static final Provider oIDEA = new BouncyCastleProvider();	// Proveedor de IDEA
	private byte[] bClave = getClaveDefecto();	// Clave por defecto
	private SecretKeySpec oClaveRijndael;

	// La clave de la variable de entorno OPENLINK_CLAVE (16, 24 o 32 caracteres), o la de siempre
	// si no esta definida; el servidor y el cliente la leen igual

	public static byte[] getClaveDefecto()
		{
		String szClave = new RojUtilities().getEnvVariable("OPENLINK_CLAVE");
		return ((szClave.compareTo("undefined") == 0) ? "OPENLINK        " : szClave).getBytes();
		}

	public void setKey(byte[] bpClave)
		{ bClave = bpClave; }

	// Prepara la clave actual para Rijndael (AES)

	public void setRijndael()
		{ oClaveRijndael = new SecretKeySpec(bClave, "AES"); }

	// Cifra (bEncriptar true) o descifra los ipLong primeros bytes de bpTrama

	public void encryptRijndael(byte[] bpTrama, int ipLong, boolean bEncriptar)
		{
		cifrar("AES/CFB8/NoPadding", null, oClaveRijndael, 16, bpTrama, 0, ipLong, bEncriptar);
		}

	// Lo mismo con IDEA sobre bpTrama[ipInicio..ipInicio+ipLong)

	public void EncryptIDEA(byte[] bpTrama, int ipInicio, int ipLong, boolean bEncriptar)
		{
		cifrar("IDEA/CFB8/NoPadding", oIDEA, new SecretKeySpec(bClave, "IDEA"), 8,
			bpTrama, ipInicio, ipLong, bEncriptar);
		}

	private static void cifrar(String szModo, Provider oProveedor, SecretKeySpec oClave, int iBloque,
		byte[] bpTrama, int ipInicio, int ipLong, boolean bEncriptar)
		{
		try
			{
			Cipher oCifrado = (oProveedor == null) ? Cipher.getInstance(szModo) : Cipher.getInstance(szModo, oProveedor);
			oCifrado.init(bEncriptar ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, oClave, new IvParameterSpec(new byte[iBloque]));
			oCifrado.doFinal(bpTrama, ipInicio, ipLong, bpTrama, ipInicio);
			}
		catch (GeneralSecurityException e)
			{
			throw new IllegalStateException(e);
			}
		}

	} // Fin de la clase OpenLinkEncrypt
