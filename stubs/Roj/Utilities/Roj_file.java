// Sustituto de la libreria Roj.Utilities del fabricante (ningun registro la sirve):
// las mismas lecturas de ficheros de perfil que RojFileDrv.
package Roj.Utilities;

public class Roj_file extends RojFileDrv
{
}
