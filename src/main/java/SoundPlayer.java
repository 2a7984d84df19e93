import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the loaded sounds through the phone's media players, only while the canvas has sound on.
 */
public class SoundPlayer {
    private Vector players = new Vector();
    private int volume = 100;

    /**
     * Kind 1 is MIDI, any other WAV. Returns the sound's id.
     */
    public int load(byte[] data, int kind) throws Exception {
        Player player = Manager.createPlayer(new ByteArrayInputStream(data), kind == 1 ? "audio/midi" : "audio/x-wav");
        player.realize();
        players.addElement(player);
        setVolume(volume);
        return players.size() - 1;
    }

    /**
     * Mode 0 loops the sound until it is stopped; any other mode plays it once.
     */
    public void play(int id, int mode) {
        if (id < 0 || id >= players.size() || !MainCanvas.gameCanvas.soundOn) {
            return;
        }
        Player player = (Player) players.elementAt(id);
        try {
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(mode == 0 ? -1 : 1);
            player.start();
        } catch (Exception e) {
        }
    }

    public void stop(int id) {
        if (id < 0 || id >= players.size()) {
            return;
        }
        try {
            ((Player) players.elementAt(id)).stop();
        } catch (Exception e) {
        }
    }

    public void stop() {
        for (int i = 0; i < players.size(); i++) {
            stop(i);
        }
    }

    public void setVolume(int volume) {
        this.volume = volume;
        for (int i = 0; i < players.size(); i++) {
            VolumeControl control = (VolumeControl) ((Player) players.elementAt(i)).getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }
}
