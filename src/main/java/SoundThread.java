import util.Sound;

/**
 * A class for implementing sound plays, depending on another sound ends.
 * Instance of clip is given as a parameter, waiting is made in a separate thread.
 */

public class SoundThread implements Runnable {
   Thread t;
   Sound clipToPlay, clipToWait;

   //The constructor - starts the thread that plays the clip
   SoundThread(Sound toPlay, Sound toWait) {
      clipToPlay = toPlay;
      clipToWait = toWait;
      // The thread starts inside the constructor, so toPlay must not be null; toWait may be null
      // to play at once.
      t = new Thread(this, "Sound thread");
      t.start();
   }

   public void run() {
      //First, waiting the end of the other clip.
      if (clipToWait != null) clipToWait.join();
      //Then the clip is played.
      clipToPlay.play();
   }

}
