// Sustituto del parser DOM de IBM (ningun registro lo sirve): es el DOMParser de Xerces.
package com.ibm.xml.parsers;

public class DOMParser extends org.apache.xerces.parsers.DOMParser
{
}
