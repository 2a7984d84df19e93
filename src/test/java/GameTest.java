import static org.junit.Assert.*;

import org.junit.Test;

public class GameTest extends EmulatorTest {
    @Test
    public void aWholeGame() {
        newGame(0);
        press(POUND); frames(3); shot("p1");
        untilState(7);
        press(STAR); untilState(7); 
        for (int i = 0; i < 6; i++) { frames(1); shot("q" + i); press(POUND); }
    }
}
