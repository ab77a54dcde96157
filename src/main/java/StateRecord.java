/*
 * A plain record of eighteen int fields and three long fields that can be copied field by field
 * and written to or read from a data stream. kind starts at Integer.MIN_VALUE and the three times
 * at Long.MIN_VALUE until they are set.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StateRecord
{
    public int kind = Integer.MIN_VALUE;
    public int x;
    public int y;
    public int width;
    public int height = 0;
    public int phase = 0;
    public int timer;
    public int state;
    public int score;
    public int lives;
    public int ammo;
    public int level;
    public int speed;
    public int angle;
    public int health;
    public int index;
    public int anchor;
    public int transform;
    public long timeA = Long.MIN_VALUE;
    public long timeB = Long.MIN_VALUE;
    public long timeC = Long.MIN_VALUE;

    /**
     * Every field is a primitive, so other shares nothing with this record afterwards. A new field
     * has to be added here as well as in read and write.
     */
    public final void copyTo(StateRecord other) {
        other.kind = this.kind;
        other.x = this.x;
        other.y = this.y;
        other.width = this.width;
        other.height = this.height;
        other.phase = this.phase;
        other.timer = this.timer;
        other.state = this.state;
        other.score = this.score;
        other.lives = this.lives;
        other.ammo = this.ammo;
        other.level = this.level;
        other.speed = this.speed;
        other.angle = this.angle;
        other.health = this.health;
        other.index = this.index;
        other.anchor = this.anchor;
        other.transform = this.transform;
        other.timeA = this.timeA;
        other.timeB = this.timeB;
        other.timeC = this.timeC;
    }

    /**
     * Reads the exact order that write produces: 18 ints, then timeA, timeC and timeB, for 72 + 24
     * = 96 bytes. A short stream throws EOFException partway through, leaving the fields read
     * before it already changed.
     */
    public final void read(DataInputStream in) throws IOException  {
        kind = in.readInt();
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
        phase = in.readInt();
        timer = in.readInt();
        state = in.readInt();
        score = in.readInt();
        lives = in.readInt();
        ammo = in.readInt();
        level = in.readInt();
        speed = in.readInt();
        angle = in.readInt();
        health = in.readInt();
        index = in.readInt();
        anchor = in.readInt();
        transform = in.readInt();
        timeA = in.readLong();
        timeC = in.readLong();
        timeB = in.readLong();
    }

    public final void write(DataOutputStream out) throws IOException
    {
        out.writeInt(kind);
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(phase);
        out.writeInt(timer);
        out.writeInt(state);
        out.writeInt(score);
        out.writeInt(lives);
        out.writeInt(ammo);
        out.writeInt(level);
        out.writeInt(speed);
        out.writeInt(angle);
        out.writeInt(health);
        out.writeInt(index);
        out.writeInt(anchor);
        out.writeInt(transform);
        out.writeLong(timeA);
        out.writeLong(timeC);
        out.writeLong(timeB);
    }
}
