package BelriLix;

/**
 * Agente del servidor: se despierta cada minuto y enumera los threads activos.
 *
 */
public class AppAgente extends Thread {
  private AppSistema oSistema;

  // Constructor
  public AppAgente(AppSistema  oMemAgente) {
    super();

    System.out.println("Inicializando Agente ");
    oSistema=oMemAgente;
  }

  /**
   * Run : Main thread
   *
   */
  public void run(){
    java.util.Date oFecha;

    oFecha=new java.util.Date();
    System.out.println("Arrancando agente : "+oFecha.toString());
    // Never returns; the calling thread stays in this loop.
    while(true) {
      oFecha=new java.util.Date();

      try {
        Thread.currentThread().sleep(60000);
      } catch (java.lang.InterruptedException e){
      }
      // Copies at most 100 threads of the current thread group; any beyond that are dropped.
      Thread[] allrunning=new Thread[100];
      Thread.currentThread().enumerate(allrunning);
    }
  }
}
