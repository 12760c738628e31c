/*
 * Runs one rhythm-punching round on the shared GameCanvas. The constructor loads the stage's
 * images and sprites, and reset starts a round. The owner then calls update each frame and
 * forwards key presses and releases. update spawns arrows into a ten-slot ring, scrolls them left,
 * redraws them and refreshes the HUD. onKeyPress judges the oldest live arrow through checkHit,
 * which scores, moves the face and calls applyDamage. Play stops when the countdown drains, when
 * six strikes land, or on pause; after a delay update either loads the next stage and resets, or
 * finishStage hands the score to ScreenManager and removes every canvas object added here.
 */
import javax.microedition.lcdui.Canvas;

class PunchGame
implements ConstantTables
{
ScreenManager manager;
GameCanvas screen;
int firstLayer;
boolean paused;
private int[] layoutImages = new int[5];
private int[] bgImages = new int[6];
private int bodyImage;
private int faceSprite;
private int punchSprite;
private int messageLabel;
private int[] arrowSprites = new int[10];
/**
 * Arrow state per slot: 0 idle and hidden, 1 scrolling toward the hit zone, 2 hit and flying
 * up-left, 3 wrong key and flying down-right, 4 missed and scrolling off the left edge.
 */
private int[] slotStates = new int[10];
/**
 * Per slot: x, y and arrow direction, which is also the arrow sprite frame; direction 0 matches
 * right, 1 left, 2 up, 3 down.
 */
private int[][] slotPos = new int[10][3];
private int faceFrames; // animation frames
private int punchFrames; // animation frames
private int arrowFrames; // animation frames
private HudPanel hud;
/**
 * Drained by applyDamage; each time energy divided by the stage divisor drops a step, another
 * strike lands.
 */
private int energy;
private int countdown; // countdown
private int sequenceIndex; // offset  into stepTable
private int beatInterval; // next note interval
private int tick;
/**
 * Ring index of the next slot to spawn into; currentSlot is the oldest slot still to be judged,
 * and both wrap from 9 to 0 in the same order, so arrows are judged in spawn order.
 */
private int slotCursor;
private int currentSlot; // current slot index
/**
 * Strikes landed, from 0 up to 6; selects the face frame and the line shown at each strike, and
 * the sixth ends play and moves on to the next stage.
 */
private int strikes;
private int score; // your score
private int combo; // combo hits
private boolean finished;
private int stage;
/**
 * lastStepTime and stepInterval pace the countdown while playing, and the wait before a stage
 * change once play stops.
 */
private long lastStepTime;
private long currentTime;
private int stepInterval;
private boolean playing;
private boolean needsRedraw;
private boolean startPending;
private int gameMode;
private int resetCounter;
private boolean scoreDirty;
/**
 * soundPending asks update to start soundTrack with soundLoops once soundTime is more than 700
 * behind; loop count 0 repeats, 1 plays once.
 */
private boolean soundPending;
private long soundTime;
private int soundTrack;
private int soundLoops;
int labelId;

public 
PunchGame(GameCanvas canvas, ScreenManager manager)
    {
    this.screen = canvas;
    this.manager = manager;
    // Arrow spawning and scrolling advance once per update call, so this pace sets their speed;
    // the countdown uses getTime differences instead.
    this.screen.setUpdateInterval(75);
    this.stage = this.manager.getLevel();
    // finishStage removes every object from here on, the HUD's too.
    this.firstLayer = this.screen.getObjectCount();
    // create animated face and punch
    String[] faceFiles = new String[10];
    String[] punchFiles = new String[4];
    String[] arrowFiles = new String[4];
    int i = 0;

    while (i < 10)
        {
        // Face frames are per stage, e.g. stage 1 frame 7 loads /Game/Face17.png; punch and arrow
        // frames are shared by all stages.
        faceFiles[i] = "/Game/Face" + this.stage + i + ".png";
        if (i < 4)
            {
            punchFiles[i] = "/Game/Punch" + i + ".png";
            arrowFiles[i] = "/Game/Arrowhead" + i + ".png";
            }

        ++i;
        }

    this.faceFrames = this.screen.loadImageSet(faceFiles);
    this.punchFrames = this.screen.loadImageSet(punchFiles);
    this.arrowFrames = this.screen.loadImageSet(arrowFiles);
    int bg = 0;

    while (bg < 6)
        {
        // Six background tiles 20 pixels apart, at x 3, 23, and so on up to 103.
        this.bgImages[bg] = this.screen.addImage(3 + 20 * bg, 3, "/Game/Bg" + this.stage + bg + ".png");
        ++bg;
        }

    this.bodyImage = this.screen.addImage(22, 93, "/Game/Bady" + this.stage + ".png");
    this.faceSprite = this.screen.addSprite(10, 13, this.faceFrames, 0);
    this.punchSprite = this.screen.addSprite(4, 36, this.punchFrames, 0);
    // create arrows
    int slot = 0;

    while (slot < 10)
        {
        // Arrows start at x 128; the first update moves idle slots to x 130 through resetSlot.
        this.slotPos[slot][0] = 128;
        this.slotPos[slot][1] = 8;
        this.slotPos[slot][2] = 0;
        this.slotStates[slot] = 0;
        this.arrowSprites[slot] = this.screen.addSprite(this.slotPos[slot][0], this.slotPos[slot][1], this.arrowFrames, 0);
        ++slot;
        }

    this.layoutImages[0] = this.screen.addImage(0, 0, "/Game/Letout_Top.png");
    // The side strips sit just below the top strip; the right one is 4 pixels in from the right
    // edge.
    this.layoutImages[1] = this.screen.addImage(0, this.screen.getImageHeight(this.layoutImages[0]), "/Game/Letout_Side.png");
    this.layoutImages[2] = this.screen.addImage(this.screen.getWidth() - 4, this.screen.getImageHeight(this.layoutImages[0]), "/Game/Letout_Side.png");
    this.layoutImages[3] = this.screen.addImage(0, this.screen.getHeight() - 26, "/Game/Letout_Btm.png");
    this.layoutImages[4] = this.screen.addImage(14, 5, "/Game/Letout_Forcus.png");
    // alert label
    this.messageLabel = this.screen.addText(3, 140, "");
    this.screen.setTextColor(this.messageLabel, 255, 255, 255);
    this.hud = new HudPanel(this.screen);
    this.score = 0;
    this.labelId = this.screen.addText(2, 2, "");
    this.screen.setTextVisible(this.labelId, true);
    // Switches ScreenManager to the game screen; reset must still run before update, since the
    // timers, countdown and energy are set only there.
    this.manager.screenState = ScreenManager.GameSCR;
    this.manager.needsRefresh = true;
    }

public void 
reset()
    {
    this.stepInterval = 500;
    this.tick = 0;
    this.slotCursor = 0;
    this.sequenceIndex = 0;
    this.currentSlot = 0;
    this.strikes = 0;
    // The countdown starts lower on later stages: 80, 70 and 60 for stages 0, 1 and 2.
    this.countdown = 80 - this.stage * 10;
    this.energy = ConstantTables.energyTable[this.stage];
    this.combo = 0;
    this.currentTime = this.screen.getTime();
    this.gameMode = this.manager.gameMode;
    this.resetCounter = 0;
    this.playing = true;
    this.needsRedraw = true;
    this.startPending = false;
    this.finished = false;
    this.scoreDirty = true;
    // Queues the stage's own track (stage + 1) to loop.
    this.soundPending = true;
    this.soundTrack = this.stage + 1;
    this.soundLoops = 0;
    this.soundTime = 0;
    this.lastStepTime = this.screen.getTime();
    this.paused = false;
    this.screen.setText(this.messageLabel, "");
    }

public void 
update()
    {
    this.currentTime = this.screen.getTime();
    // Resetting soundTime to 0 elsewhere lets a queued track start on the next update instead of
    // waiting 700 more.
    if (this.manager.musicOn && this.soundPending && this.currentTime - this.soundTime > 700)
        {
        System.out.println("play No." + this.soundTrack);
        this.manager.musicPlayer.playTrack(this.soundTrack, this.soundLoops);
        this.soundPending = false;
        this.soundTime = this.currentTime;
        }

    // While paused, only the pause mark is refreshed; arrows and countdown stand still.
    if (this.paused)
        this.hud.setMessageMark(2, this.paused);
    else if (this.playing)
        {
        // Every stepInterval the countdown drops by 1 + stage, e.g. 3 per step on stage 2; hits
        // refill it in applyDamage.
        if (this.currentTime - this.lastStepTime > this.stepInterval)
            {
            this.lastStepTime = this.currentTime;
            this.countdown -= 1 + this.stage;
            this.scoreDirty = true;
            // Out of time: play stops with finished set, track 5 plays once, and stepInterval
            // becomes the 3000 wait before finishStage.
            if (this.countdown < 0)
                {
                this.countdown = 0;
                this.playing = false;
                this.finished = true;
                this.soundTime = 0;
                this.soundPending = true;
                this.soundTrack = 5;
                this.soundLoops = 1;
                this.stepInterval = 3000;
                }
            }

        // tick counts update calls up to beatInterval. A spawn happens only if the slot at
        // slotCursor is idle; otherwise the wait restarts, so an arrow still on screen is never
        // overwritten.
        if (this.tick == this.beatInterval)
            if (this.slotStates[this.slotCursor] == 0)
                this.spawnSlot();
            else this.tick = 0;
        else ++this.tick;

        this.updateSlots();
        if (this.needsRedraw)
            this.drawSlots();
        if (this.scoreDirty)
            {
            this.hud.setScoreDigits(this.score);
            this.hud.setBloodLevel(this.countdown);
            this.scoreDirty = false;
            }
        }
    else if (!this.paused && this.currentTime - this.lastStepTime > this.stepInterval)
        if (this.gameMode == 1 || this.finished)
            this.finishStage();
        else
            {
            ++this.stage;
            // Stages run 0 to 2; clearing stage 2 makes stage 3, which ends through finishStage,
            // and finishStage clamps the saved stage to 2.
            if (this.stage < 3)
                {
                System.out.println("Stage = " + this.stage);
                System.out.println("============ Change Image Start ============");
                // Images are swapped in place on the existing handles, so firstLayer and every
                // stored index stay valid.
                this.loadFaces(this.stage);
                int i = 0;

                while (i < 6)
                    {
                    this.screen.setImage(this.bgImages[i], "/Game/Bg" + this.stage + i + ".png");
                    ++i;
                    }

                this.screen.setImage(this.bodyImage, "/Game/Bady" + this.stage + ".png");
                System.out.println("============ Change Image Finish ============");
                // reset runs after stage is raised, so countdown, energy and the looping track
                // come from the new stage.
                this.reset();
                this.setPunchVisible(3, false);
                this.setFaceFrame(3, false);
                i = 0;

                while (i < 10)
                    {
                    this.resetSlot(i);
                    ++i;
                    }

                this.resetFacePos();
                this.hud.setMessageMark(1, false);
                i = 0;

                // Backgrounds, body and face were hidden by applyDamage when the sixth strike
                // landed.
                while (i < 6)
                    {
                    this.screen.setImageVisible(this.bgImages[i], true);
                    ++i;
                    }

                this.screen.setImageVisible(this.bodyImage, true);
                this.screen.setSpriteVisible(this.faceSprite, true);
                }
            else this.finishStage();
            }
    else if (this.finished)
        this.hud.setMessageMark(0, true);
    else this.hud.setMessageMark(1, true);
    }

public void 
onKeyPress(int key)
    {
    if (!this.paused)
        {
        // Keys count only once the oldest unjudged arrow is left of x 60. checkHit returns early
        // unless that slot is still scrolling, and this check applies to the pause key -7 as well.
        if (this.playing && this.slotPos[this.currentSlot][0] < 60)
            this.checkHit(key);

        // Redraw after every press so punch and face changes show on the next update.
        this.needsRedraw = true;
        }
    else if (key == -7)
        {
        this.paused = false;
        this.playing = true;
        this.hud.setMessageMark(2, this.paused);
        this.soundTime = 0;
        this.soundPending = true;
        this.soundTrack = this.manager.musicPlayer.getCurrentTrack();
        // The stage's own track (stage + 1) loops again (loop count 0). Any other track, such as 4
        // or 5 set when play stops, plays once.
        if (this.soundTrack == this.stage + 1)
            this.soundLoops = 0;
        else this.soundLoops = 1;
        }

    }

public void 
onKeyRelease(int key)
    {
    if (this.playing)
        this.releasePunch(key);
    }

public void 
finishStage()
    {
    this.setVisible(false);
    this.manager.setScore(this.score);
    // Records the highest stage reached, clamped to 2 because stage can reach 3 after the last
    // clear.
    if (this.manager.stageNumber < this.stage)
        {
        if (this.stage > 2)
            this.stage = 2;

        this.manager.stageNumber = this.stage;
        System.out.println("update stage data : " + this.stage);
        }

    this.manager.screenState = ScreenManager.RankSCR;
    this.manager.needsRefresh = true;
    // Removes every object added since construction, so this instance must not draw again after
    // this.
    this.screen.removeObjectsFrom(this.firstLayer);

    System.gc();
    }

public void 
setVisible(boolean visible)
    {
    int i = 0;

    while (i < 6)
        {
        this.screen.setImageVisible(this.bgImages[i], visible);
        // One loop covers both arrays: six backgrounds and five layout images.
        if (i < 5)
            this.screen.setImageVisible(this.layoutImages[i], visible);
        ++i;
        }

    this.screen.setImageVisible(this.bodyImage, visible);
    this.screen.setSpriteVisible(this.faceSprite, visible);
    this.screen.setTextVisible(this.messageLabel, visible);
    hud.setVisible(visible);
    }

private void 
releasePunch(int key)
    {
    switch (key)
        {
        // Each case group is one direction: its raw key, game action and number key. Releasing
        // any direction key clears the punch and restores the face.
        case -4:
        case Canvas.RIGHT:
        case Canvas.KEY_NUM6:
            this.setPunchVisible(3, false);
            this.setFaceFrame(3, false);
            this.resetFacePos();
            return;
        case -3:
        case Canvas.LEFT:
        case Canvas.KEY_NUM4:
            this.setPunchVisible(3, false);
            this.setFaceFrame(3, false);
            this.resetFacePos();
            return;
        case -2:
        case Canvas.DOWN:
        case Canvas.KEY_NUM8:
            this.setPunchVisible(3, false);
            this.setFaceFrame(3, false);
            this.resetFacePos();
            return;
        case -1:
        case Canvas.UP:
        case Canvas.KEY_NUM2:
            this.setPunchVisible(3, false);
            this.setFaceFrame(3, false);
            this.resetFacePos();
            return;
        default:
            return;
        }
    }
private void 
checkHit(int key)
    {
    if (this.slotStates[this.currentSlot] != 1)
       return;
    
    // hit quality by arrow position: 0 = miss, 1 = hit, 2 = centred hit
    int quality = 0;
    
    // With x stepping down by 5 from 130, the judged positions are 20, 15 and 10. All three give
    // quality 1, and only x 15 passes the inner test (15 > 14 and 29 < 30) for quality 2.
    if (this.slotPos[this.currentSlot][0] > 7 && this.slotPos[this.currentSlot][0] + 14 < 37)
        {
        quality = 1;
        if (this.slotPos[this.currentSlot][0] > 14 && this.slotPos[this.currentSlot][0] + 14 < 30)
            quality = 2;
        }

    // Each case group is one direction, as in releasePunch; a correct key inside the zone scores,
    // and anything else is a miss.
    switch (key)
        {
        case -7:
            this.paused = true;
            this.playing = false;
            return;
        case -1:
        case Canvas.UP:
        case Canvas.KEY_NUM2:
            // Up matches direction 2. A wrong key or a press outside the zone breaks the combo,
            // sends the arrow flying off in state 3 and moves the face aside.
            if (this.slotPos[this.currentSlot][2] != 2 || quality <= 0)
                {
                this.combo = 0;
                this.slotStates[this.currentSlot] = 3;
                this.setBodyPos(true);
                this.setPunchVisible(2, true);
                this.showReply(0, this.strikes);
                this.hud.showSlot(this.currentSlot, 0, true);
                }
            else
                {
                // The combo bonus is added before the combo grows, e.g. combo 3 and quality 2 give
                // 200 + 60 = 260 points and leave combo 5.
                this.score += 100 * quality + 20 * this.combo;
                this.scoreDirty = true;
                this.combo += quality;
                this.slotStates[this.currentSlot] = 2;
                this.setPunchVisible(2, true);
                this.setFaceFrame(2, true);
                this.showReply(1, this.strikes);
                this.applyDamage(quality);
                this.hud.showSlot(this.currentSlot, quality, true);
                }
            // Hit or miss, the judged arrow's sprite starts animating and judging moves to the
            // next slot in spawn order.
            this.screen.setSpriteDelay(this.arrowSprites[this.currentSlot], 100);
            ++this.currentSlot;
            if (this.currentSlot > 9)
                this.currentSlot = 0;
            return;
        case -3:
        case Canvas.LEFT:
        case Canvas.KEY_NUM4:
            // Left matches direction 1; a miss moves the face and body 27 pixels left.
            if (this.slotPos[this.currentSlot][2] == 1 && quality > 0)
                {
                this.score += 100 * quality + 20 * this.combo;
                this.scoreDirty = true;
                this.combo += quality;
                this.slotStates[this.currentSlot] = 2;
                this.setPunchVisible(1, true);
                this.setFaceFrame(1, true);
                this.showReply(1, this.strikes);
                this.applyDamage(quality);
                this.hud.showSlot(this.currentSlot, quality, true);
                }
            else
                {
                this.combo = 0;
                this.slotStates[this.currentSlot] = 3;
                this.setBodyPos(false);
                this.setPunchVisible(1, true);
                this.showReply(0, this.strikes);
                this.hud.showSlot(this.currentSlot, 0, true);
                }
            this.screen.setSpriteDelay(this.arrowSprites[this.currentSlot], 100);
            ++this.currentSlot;
            if (this.currentSlot > 9)
                this.currentSlot = 0;
            return;
        default:
            return;
        case -2:
        case Canvas.DOWN:
        case Canvas.KEY_NUM8:
            // Down matches direction 3, with the same leftward move on a miss.
            if (this.slotPos[this.currentSlot][2] == 3 && quality > 0)
                {
                this.score += 100 * quality + 20 * this.combo;
                this.scoreDirty = true;
                this.combo += quality;
                this.slotStates[this.currentSlot] = 2;
                this.setPunchVisible(3, true);
                this.setFaceFrame(3, true);
                this.showReply(1, this.strikes);
                this.applyDamage(quality);
                this.hud.showSlot(this.currentSlot, quality, true);
                }
            else
                {
                this.combo = 0;
                this.slotStates[this.currentSlot] = 3;
                this.setBodyPos(false);
                this.setPunchVisible(3, true);
                this.showReply(0, this.strikes);
                this.hud.showSlot(this.currentSlot, 0, true);
                }
            this.screen.setSpriteDelay(this.arrowSprites[this.currentSlot], 100);
            ++this.currentSlot;
            if (this.currentSlot > 9)
                this.currentSlot = 0;
            return;
        case -4:
        case Canvas.RIGHT:
        case Canvas.KEY_NUM6:
            // Right matches direction 0; a miss moves the face and body 44 pixels right, as for
            // up.
            if (this.slotPos[this.currentSlot][2] != 0 || quality <= 0)
                {
                this.combo = 0;
                this.slotStates[this.currentSlot] = 3;
                this.setBodyPos(true);
                this.setPunchVisible(0, true);
                this.showReply(0, this.strikes);
                this.hud.showSlot(this.currentSlot, 0, true);
                }
            else
                {
                this.score += 100 * quality + 20 * this.combo;
                this.scoreDirty = true;
                this.combo += quality;
                this.slotStates[this.currentSlot] = 2;
                this.setPunchVisible(0, true);
                this.setFaceFrame(0, true);
                this.showReply(1, this.strikes);
                this.applyDamage(quality);
                this.hud.showSlot(this.currentSlot, quality, true);
                }
            this.screen.setSpriteDelay(this.arrowSprites[this.currentSlot], 100);
            ++this.currentSlot;
            if (this.currentSlot > 9)
                this.currentSlot = 0;
        }
    }

private void 
applyDamage(int quality)
    {
    byte divisor = 0;
    // Stronger hits on later stages drain more energy and buy back more time: stage 2 with quality
    // 2 takes 5 energy and adds 6 to the countdown.
    this.energy -= 1 + this.stage * quality;
    this.countdown += 2 + quality * this.stage;
    this.scoreDirty = true;
    // The divisor sets how much energy each strike costs per stage.
    switch (this.stage)
        {
        case 0:
            divisor = 5;
            break;
        case 1:
            divisor = 7;
            break;
        case 2:
            divisor = 13;
        }

    // A strike lands each time energy / divisor falls below 5 - strikes. On stage 0 the first
    // comes once energy is under 25, the next under 20, and so on in steps of 5. One hit adds at
    // most one strike.
    if (6 - this.strikes - this.energy / divisor > 1)
        {
        this.showReply(2, this.strikes);
        ++this.strikes;
        // Shows the face frame for the new strike count.
        this.setFaceFrame(0, false);
        // Sixth strike: play stops without finished, the fighter images hide, track 4 plays once
        // and the stage change waits stepInterval from now.
        if (this.strikes > 5)
            {
            this.playing = false;

            for (int i = 0; i < 6; ++i)
                this.screen.setImageVisible(this.bgImages[i], false);

            this.screen.setImageVisible(this.bodyImage, false);
            this.screen.setSpriteVisible(this.faceSprite, false);
            this.lastStepTime = this.currentTime;
            this.soundTime = 0;
            this.soundPending = true;
            this.soundTrack = 4;
            this.soundLoops = 1;
            }
        }
    }

private void 
showReply(int kind, int index)
    {
    int roll = 0;
    // Kinds 0 and 1 roll for a miss or hit reply. A roll below 3 picks that entry for the stage,
    // and otherwise the label clears. Kind 2 shows the line for the given strike index.
    if (kind < 2)
        roll = Math.abs(this.screen.randomInt(6));

    switch (kind)
        {
        case 0:
            if (roll < 3)
                this.screen.setText(this.messageLabel, ConstantTables.replyTable[this.stage][roll]);
            else this.screen.setText(this.messageLabel, "");
            return;
        case 1:
            if (roll < 3)
                this.screen.setText(this.messageLabel, ConstantTables.shortReplies[this.stage][roll]);
            else this.screen.setText(this.messageLabel, "");
            return;
        case 2:
            this.screen.setText(this.messageLabel, ConstantTables.lineTable[this.stage][index]);
        default:
        }
    }
private void 
spawnSlot()
    {
    // The direction is the table entry plus a random offset, taken % 4 to pick one of the four
    // directions. The next gap is the table's value times 3 update calls.
    this.slotPos[this.slotCursor][2] = (ConstantTables.stepTable[this.sequenceIndex][0] + Math.abs(this.screen.randomInt(20))) % 4;
    this.beatInterval = ConstantTables.stepTable[this.sequenceIndex][1] * 3;
    this.slotStates[this.slotCursor] = 1;
    this.tick = 0;
    this.screen.setSpriteFrame(this.arrowSprites[this.slotCursor], this.slotPos[this.slotCursor][2]);
    ++this.slotCursor;
    if (this.slotCursor > 9)
        this.slotCursor = 0;

    // The sequence wraps after index 99.
    ++this.sequenceIndex;
    if (this.sequenceIndex > 99)
        this.sequenceIndex = 0;

    this.needsRedraw = true;
    }

private void 
updateSlots()
    {
    int i = 0;

    while (i < 10)
        {
        switch (this.slotStates[i])
            {
            // Idle slots are parked at x 130 on every update, so a later spawn starts there.
            case 0:
                this.resetSlot(i);
                break;
            case 4:
                // State 4 checks the edge before moving, so an arrow keeps scrolling until it is
                // past x -14, then frees its slot and clears its HUD mark.
                if (this.slotPos[i][0] < -14)
                    {
                    this.slotStates[i] = 0;
                    this.hud.showSlot(i, 0, false);
                    }
                // falls through: missed arrows keep scrolling
            case 1:
                this.slotPos[i][0] -= 5;
                // Only the slot being judged can be missed: once its x drops below 7 unjudged,
                // judging moves on and the HUD marks a miss.
                if (this.slotPos[i][0] < 7 && this.slotStates[i] == 1 && i == this.currentSlot)
                    {
                    ++this.currentSlot;
                    if (this.currentSlot > 9)
                        this.currentSlot = 0;

                    this.slotStates[i] = 4;
                    this.hud.showSlot(i, 0, true);
                    }
                break;
            case 2:
                // Hit arrows fly up-left; from y 8 they pass 4, 0 and -4, so they clear after
                // three updates.
                this.slotPos[i][0] -= 10;
                this.slotPos[i][1] -= 4;
                if (this.slotPos[i][1] < 0)
                    this.slotStates[i] = 0;
                break;
            case 3:
                // Wrong-key arrows fly down-right 15 pixels per update until they pass either
                // screen edge.
                this.slotPos[i][0] += 15;
                this.slotPos[i][1] += 15;
                if (this.slotPos[i][0] <= this.screen.getWidth() && this.slotPos[i][1] <= this.screen.getHeight())
                    break;
                this.slotStates[i] = 0;
                break;
            }

        this.hud.animateSlot(i);
        ++i;
        }

    this.needsRedraw = true;
    }

private void 
resetSlot(int i)
    {
    this.slotPos[i][0] = 130;
    this.slotPos[i][1] = 8;
    this.slotStates[i] = 0;
    // A delay of 0 stops the arrow animation that checkHit started.
    this.screen.setSpriteDelay(this.arrowSprites[i], 0);
    }
private void 
setPunchVisible(int punch, boolean visible)
    {
    if (visible)
        this.screen.setSpriteFrame(this.punchSprite, punch);

    this.screen.setSpriteVisible(this.punchSprite, visible);
    }
private void 
setFaceFrame(int frame, boolean visible)
    {
    // Frames 6 to 9 are the hit poses for the four directions; otherwise the face shows the frame
    // matching the strike count.
    if (visible)
        this.screen.setSpriteFrame(this.faceSprite, frame + 6);
    else this.screen.setSpriteFrame(this.faceSprite, this.strikes);
    }

private void 
loadFaces(int stageNum)
    {
    String[] files = new String[10];

    for (int i = 0; i < 10; ++i)
        files[i] = "/Game/Face" + stageNum + i + ".png";

    // Reloads into the existing frame set, so faceSprite keeps using the same handle.
    this.screen.reloadImageSet(this.faceFrames, files);
    }

private void 
setBodyPos(boolean moved)
    {
    int shift;
    // Up and right misses move 44 pixels right, left and down misses 27 pixels left; resetFacePos
    // restores x 10 and 22 when the key is released.
    if (moved)
        shift = 44;
    else shift = -27;

    this.screen.moveSprite(this.faceSprite, 10 + shift, 13);
    this.screen.moveImage(this.bodyImage, 22 + shift, 93);
    }
private void 
resetFacePos()
    {
    this.screen.moveSprite(this.faceSprite, 10, 13);
    this.screen.moveImage(this.bodyImage, 22, 93);
    }
private void 
drawSlots()
    {
    int i = 0;

    while (i < 10)
        {
        this.screen.moveSprite(this.arrowSprites[i], this.slotPos[i][0], this.slotPos[i][1]);
        // Idle slots are hidden and their HUD mark cleared on every draw.
        if (this.slotStates[i] == 0)
            {
            this.screen.setSpriteVisible(this.arrowSprites[i], false);
            this.hud.showSlot(i, 0, false);
            }
        else this.screen.setSpriteVisible(this.arrowSprites[i], true);
        ++i;
        }

    }
}
