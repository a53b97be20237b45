/**
 * Waiting class implements message waiting, depending on the input means (file or internet).
 */

public class WaitMessage
{
   String msg;   //message waiting

   //Receive data from the server
   String waitServer()
   {
      String msg = "";
      String strk;

      // Polls every 500 ms and returns only a non-empty message, so the calling thread blocks
      // until one arrives. Interruptions are ignored.
      while (true)
      {
         strk = Util.readComm();
         if (!strk.equals(""))
         {
            //Store the received communication content
            Evolution.commContent = strk;
            //Wait while listening is blocked
            while (Evolution.blockWaitListening)
            {
               try { Thread.sleep(100); } catch (InterruptedException e) {}
            }
            Evolution.blockMesRListening = true;
            msg = Util.getNextMessage(strk);
            Evolution.blockMesRListening = false;
         }
         else msg = "";
         if (!msg.equals(""))
         {
            return msg;
         }
         try { Thread.sleep(500); } catch (InterruptedException e) {}
      }
   }

   //Receive data from the file
   String waitFile()
   {
      String msg = "";
      while (true)
      {
         //Wait while listening is blocked, as waitServer does
         while (Evolution.blockWaitListening)
         {
            try { Thread.sleep(100); } catch (InterruptedException e) {}
         }
         Evolution.blockMesRListening = true;
         //The file is read into a string with line breaks removed.
         msg = Util.getNextMessage(Util.fileToStr(Evolution.commFile).replaceAll("\n", ""));
         Evolution.blockMesRListening = false;
         if (!msg.equals("")) return msg;
         try { Thread.sleep(500); } catch (InterruptedException e) {}
      }
   }

   //Waits for the next message, from the server or from the file depending on the work method.
   public String getMessage()
   {
      if (Evolution.internet)
         return waitServer();
      return waitFile();
   }
}
