package np;

public class NPFog {
    static int[] XOR_KEYS = new int[]{0, 2349464, 7577894, 8634954, 261734, 332895, 185516, 92655, 9024, 7670, 774};

    public NPFog() {
    }

    // Recovers an encoded int by XOR-ing it with every key, last to first.
    public static int decode(int value) {
        for(int i = XOR_KEYS.length - 1; i >= 0; --i) {
            value ^= XOR_KEYS[i];
        }

        return value;
    }

    public static int d(int value) {
        return decode(value);
    }
}
