/*
 * Parses XML text into a DOM tree, prints that tree to standard output with one indented line per
 * node, and sets a return code. XML001OP reads the received data of the calling process's child
 * slot. The first 8 characters become that slot's new function and the rest becomes its data,
 * which is then parsed. XMLSAMPL parses the text from getXML instead. Both entry points call
 * configurarParser before parsing and then hand the document to printTree, which walks the tree
 * recursively.
 */
package BrireZo;

import BelriLix.AppSistema;

import BelsaNex.OplFunServices;

import SelroTro.SrvConfig;

import com.ibm.xml.parsers.DOMParser;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Esta librería soporta las llamadas a funciones XML
 *
 *
 * XML001OP-> toma de los datos recibidos por el proceso la nueva
 * función (8 primeros caracteres) y sus parámetros, y muestra el
 * árbol del XML de esos parámetros.
 */

public class OplFunctionsXML
{
/** Función XML001OP */

public void XML001OP(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso)
  throws Exception
{
    String szNewFunc;
    String szNewData;

    System.out.println("Ejecutando función XML001OP: "+opServices.getDataRec());
    // Obtener nueva función.
    szNewFunc=new String(opConfig.aHijo[ipProceso.intValue()].getDataRec().substring(0,8)); // Nueva función
    szNewData=new String(opConfig.aHijo[ipProceso.intValue()].getDataRec().substring(8));    // Parametros
    // Actualiza la función
    opConfig.aHijo[ipProceso.intValue()].setFuncion(szNewFunc);
    // Actualiza los datos
    opConfig.aHijo[ipProceso.intValue()].setDataRec(szNewData);

  Document Doc=null;

  System.out.println("SAMPLXML: 4");
  DOMParser oParser= new DOMParser();
  // The features are set before parse, so the parser does not fetch an external DTD or external
  // entities.
  configurarParser(oParser);
  Reader oReader = new StringReader(szNewData); // Leer de memoria
  InputSource oInputSource= new InputSource(oReader);
  System.out.println("   ");
  // A malformed document throws out of the method before any return code is set.
  oParser.parse(oInputSource);
  Doc=oParser.getDocument();
  PrintWriter pwriter= new PrintWriter(System.out);
  printTree(Doc,pwriter,0,2);
  // The PrintWriter is created without autoflush, so without this flush the tree text may stay
  // buffered and never appear.
  pwriter.flush();
  opServices.setReturnCode(0);
}

/** Función XMLSAMPL */

public void XMLSAMPL(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso)
  throws Exception
{
  Document Doc=null;

  System.out.println("SAMPLXML: 4");
  DOMParser oParser= new DOMParser();
  configurarParser(oParser);
  Reader oReader = new StringReader(opServices.getXML()); // Leer de memoria
  InputSource oInputSource= new InputSource(oReader);
  System.out.println("   ");
  oParser.parse(oInputSource);
  Doc=oParser.getDocument();
  PrintWriter pwriter= new PrintWriter(System.out);
  printTree(Doc,pwriter,0,2);
  pwriter.flush();
  // This entry point sets 90000002, while XML001OP sets 0 after the same parse and print steps.
  opServices.setReturnCode(90000002);
}

/* Configura el parser para no cargar DTD ni entidades externas */
private static void configurarParser(DOMParser oParser) throws Exception {
  oParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
  oParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  oParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
}

/* Imprime el árbol DOM, sangrando cada nivel dx espacios */
private static void printTree(Node node, PrintWriter writer,int
currIndent, int dx) {

            // The indent comes from the recursion depth: currIndent spaces are printed before the
            // node's line.
            for (int i = 0; i < currIndent; i++) {
                  writer.print(" ");
            }
            switch (node.getNodeType()) {
                  case Node.DOCUMENT_NODE  :
                  case Node.ELEMENT_NODE   :
                  case Node.TEXT_NODE      :
                  case Node.CDATA_SECTION_NODE:
                                 // These four node types print their DOM node name. For text and
                                 // CDATA nodes that name is a fixed label, so their content is not
                                 // shown.
                                 writer.println(node.getNodeName()+"");
                                 break;
                  case Node.ENTITY_REFERENCE_NODE:
                                 writer.println("&"+node.getNodeName()+";");
                                 break;
                  case Node.ENTITY_NODE    :
                                 writer.println("ENTITY " + node.getNodeName());
                                 break;
                  case Node.PROCESSING_INSTRUCTION_NODE:
                                 writer.println("<?"+node.getNodeName()+"...?>");
                                 break;
                  case Node.COMMENT_NODE   : 
                                 // Only comments print the node value rather than the name.
                                 writer.println("<!--"+node.getNodeValue()+"-->");
                                 break;
                  case Node.DOCUMENT_TYPE_NODE: 
                                 writer.println("DOCTYPE "+node.getNodeName());
                                 break;
                  default:
                                 writer.println("? "+node.getNodeName());
            }


            for (Node child = node.getFirstChild(); child != null;
                  child = child.getNextSibling()) {
                        // Each child is printed dx spaces deeper than its parent. With dx 2, the
                        // document is at 0, the root element at 2, and its children at 4.
                        printTree(child, writer,currIndent+dx, dx);
            }
      }
//////////////////////////////////////////////////////////

}
