package OblaVo;

/**
* Clase base de los objetos de comunicacion del cliente.
*/
public class OplObjeto
{
}
