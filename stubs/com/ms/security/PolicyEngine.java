// Sustituto de la clase de permisos de la maquina virtual de Microsoft (ningun registro la
// sirve): concede siempre el permiso pedido.
package com.ms.security;

public class PolicyEngine
{
	public static void assertPermission(PermissionID opPermiso) {}
}
