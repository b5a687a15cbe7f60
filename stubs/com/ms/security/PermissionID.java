// Sustituto de la clase de permisos de la maquina virtual de Microsoft (ningun registro la
// sirve); OplinkTCPIP solo la usa en os.arch "x86".
package com.ms.security;

public class PermissionID
{
	public static final PermissionID NETIO = new PermissionID();
}
