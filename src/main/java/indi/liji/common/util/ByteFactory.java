package indi.liji.common.util;

/**
 * To combine bytes blocks to a intact bytes block,
 * 
 * <pre>
 * eg: if call append ( 1 pArr length 14,2 pArr length 3,3 pArr length 68 ),
 * resulting in a 85 length bytes array
 * </pre>
 */
public class ByteFactory {
    /**
     * A capacity of 1 means the second append already grows the arrays.
     */
    private static final int DEFAULT_INIT_CAPACITY = 1;

    private Object[] mArrays;
    private int[] mLenArrays;
    private int mOcuppiedSize;

    public ByteFactory() {
        this(DEFAULT_INIT_CAPACITY);
    }

    /**
     * coordinate size
     * 
     * @param pCapacity
     */
    public ByteFactory(int pCapacity) {
        // Zero and negative capacities are rejected, even though the message says below zero.
        if (pCapacity >= 1) {
            mArrays = new Object[pCapacity];
            mLenArrays = new int[pCapacity];
        } else {
            throw new IllegalArgumentException("Capacity < 0 : capacity = "
                    + pCapacity);
        }
    }

    /**
     * Add pArrs length or build() will lead to a address task crash
     * 
     * @param pArr
     * @param pArrSize
     * @return
     */
    public ByteFactory append(byte[] pArr, int pArrSize) {
        Object[] arrays = mArrays;
        int[] lenArrays = mLenArrays;
        final int size = mOcuppiedSize;
        final int newSize = size + 1;
        if (newSize > arrays.length) {
            // Grows to two slots past the need, for example capacity 1 holding 1 grows to 4 on the
            // next append.
            Object[] nArrays = new Object[newSize + 2];
            System.arraycopy(arrays, 0, nArrays, 0, size);
            mArrays = nArrays;
            arrays = nArrays;
        }
        arrays[size] = pArr;

        if (newSize > lenArrays.length) {
            int[] nLenArrays = new int[newSize + 2];
            System.arraycopy(lenArrays, 0, nLenArrays, 0, size);
            mLenArrays = nLenArrays;
            lenArrays = nLenArrays;
        }
        // The given length, not pArr.length, is what build copies, so it must not exceed the
        // array.
        lenArrays[size] = pArrSize;
        mOcuppiedSize = newSize;

        return this;
    }

    public byte[] build() {
        Object[] arrays = mArrays;
        int[] lenArrays = mLenArrays;
        int totalLen = 0;

        final int ocuppiedSize = mOcuppiedSize;

        for (int i = 0; i < ocuppiedSize; i++) {
            totalLen += lenArrays[i];
        }
        // An empty factory, or one whose lengths add up to zero, yields a new empty array.
        if (totalLen == 0) {
            return new byte[0];
        }
        byte[] bytesBlock = new byte[totalLen];
        int n = 0;
        for (int j = 0; j < ocuppiedSize; j++) {
            // Chunks are copied in append order, so lengths 14, 3 and 68 land at offsets 0, 14 and
            // 17.
            System.arraycopy(arrays[j], 0, bytesBlock, n, lenArrays[j]);
            n += lenArrays[j];
        }
        return bytesBlock;
    }
}
