/*
 * Supplies fixed lookup data and has no behaviour: int constants whose values lie between 0 and
 * 64, and int arrays of large ids that such values can index. A caller picks one array and one
 * constant and reads array[constant] to get a single id. A constant only has meaning for the array
 * it was chosen with, and it must be less than that array's length, or the read throws
 * ArrayIndexOutOfBoundsException. Every member is static and final, so all callers share the same
 * arrays, and there are no methods and no instance state. Each non-empty array lists its ids in
 * strictly ascending order, and many ids recur across arrays at different positions.
 */
package app.resources.ids;

/** Attribute id arrays and the index constants that point into them. */
public final class ResourceIds {
    /**
     * Each int below is a constant variable, so javac copies its value into every class that reads
     * it. Changing a number here leaves classes that are already compiled with the old value until
     * they are rebuilt too. Reading one of these ints also does not by itself initialize this
     * class, while reading any array field does, and that builds every array at once.
     */
    public static final int A0 = 18;
    /**
     * Constants are listed in name order, not value order, so neighbouring lines say little about
     * each other: A0 is 18, A1 is 12 and A3 is 0.
     */
    public static final int A1 = 12;
    public static final int A3 = 0;
    public static final int A4 = 7;
    /**
     * The names ending in 5 form one run from h5=0 through z5=18 that goes on as A5=19 up to
     * G5=25, one step per letter. That gives positions 0 to 25 under a single suffix.
     */
    public static final int A5 = 19;
    /**
     * Names ending in 6 climb by one per letter from a6=2 through z6=27, then through A6=28 to
     * Z6=53. The climb carries on as a7=54.
     */
    public static final int A6 = 28;
    /**
     * The names ending in 0 form one run: i0=0 through z0=17 in lower case, then A0=18 upward, one
     * per letter, as far as W0=41, with the single gap noted at U0.
     */
    public static final int B0 = 19;
    public static final int B1 = 13;
    public static final int B3 = 1;
    public static final int B4 = 8;
    public static final int B5 = 20;
    public static final int B6 = 29;
    public static final int C0 = 20;
    public static final int C1 = 14;
    public static final int C2 = 0;
    public static final int C4 = 9;
    public static final int C5 = 21;
    public static final int C6 = 30;
    /**
     * D to J hold 0 to 6, one apart. O to Z reuse 0 to 11 the same way, so D and O are both 0 and
     * cannot be told apart by value alone.
     */
    public static final int D = 0;
    public static final int D0 = 21;
    public static final int D1 = 15;
    public static final int D3 = 0;
    public static final int D5 = 22;
    public static final int D6 = 31;
    public static final int E = 1;
    public static final int E0 = 22;
    public static final int E1 = 16;
    /**
     * The names ending in 2 start here at E2=0 and climb by one per letter to U2=16.
     */
    public static final int E2 = 0;
    public static final int E3 = 1;
    /**
     * E4 through K4 count 0 to 6, while A4, B4 and C4 hold 7, 8 and 9. L4 is 9 again and M4 is 10,
     * so C4 and L4 share a value.
     */
    public static final int E4 = 0;
    public static final int E5 = 23;
    public static final int E6 = 32;
    public static final int F = 2;
    public static final int F0 = 23;
    public static final int F1 = 17;
    public static final int F2 = 1;
    public static final int F4 = 1;
    public static final int F5 = 24;
    public static final int F6 = 33;
    public static final int G = 3;
    public static final int G0 = 24;
    public static final int G1 = 18;
    public static final int G2 = 2;
    /**
     * G3, H3 and I3 count 0 to 2. K3 to M3 and P3 to R3 repeat the same 0 to 2, giving three short
     * runs with matching values.
     */
    public static final int G3 = 0;
    public static final int G4 = 2;
    public static final int G5 = 25;
    public static final int G6 = 34;
    public static final int H = 4;
    public static final int H0 = 25;
    public static final int H1 = 19;
    public static final int H2 = 3;
    public static final int H3 = 1;
    public static final int H4 = 3;
    public static final int H6 = 35;
    public static final int I = 5;
    public static final int I0 = 26;
    public static final int I2 = 4;
    public static final int I3 = 2;
    public static final int I4 = 4;
    public static final int I5 = 0;
    public static final int I6 = 36;
    public static final int J = 6;
    public static final int J0 = 27;
    /**
     * J1 and K1 hold 0 and 1. X1 and Y1 repeat that pair, and after Y1=1 the names a1 through e1
     * go on from 2 to 6.
     */
    public static final int J1 = 0;
    public static final int J2 = 5;
    public static final int J4 = 5;
    public static final int J5 = 1;
    public static final int J6 = 37;
    public static final int K0 = 28;
    public static final int K1 = 1;
    public static final int K2 = 6;
    public static final int K3 = 0;
    public static final int K4 = 6;
    public static final int K5 = 2;
    public static final int K6 = 38;
    public static final int L0 = 29;
    public static final int L2 = 7;
    public static final int L3 = 1;
    public static final int L4 = 9;
    public static final int L5 = 3;
    public static final int L6 = 39;
    public static final int M0 = 30;
    public static final int M2 = 8;
    public static final int M3 = 2;
    public static final int M4 = 10;
    public static final int M5 = 4;
    public static final int M6 = 40;
    public static final int N0 = 31;
    public static final int N2 = 9;
    public static final int N5 = 5;
    public static final int N6 = 41;
    public static final int O = 0;
    public static final int O0 = 32;
    public static final int O2 = 10;
    public static final int O5 = 6;
    public static final int O6 = 42;
    public static final int P = 1;
    public static final int P0 = 33;
    public static final int P2 = 11;
    public static final int P3 = 0;
    public static final int P5 = 7;
    public static final int P6 = 43;
    public static final int Q = 2;
    public static final int Q0 = 34;
    public static final int Q2 = 12;
    public static final int Q3 = 1;
    public static final int Q4 = 0;
    public static final int Q5 = 8;
    public static final int Q6 = 44;
    public static final int R = 3;
    public static final int R0 = 35;
    public static final int R2 = 13;
    public static final int R3 = 2;
    public static final int R4 = 1;
    public static final int R5 = 9;
    public static final int R6 = 45;
    public static final int S = 4;
    public static final int S0 = 36;
    public static final int S2 = 14;
    public static final int S4 = 2;
    public static final int S5 = 10;
    public static final int S6 = 46;
    public static final int T = 5;
    public static final int T0 = 37;
    public static final int T2 = 15;
    public static final int T4 = 3;
    /**
     * I5 to S5 run from 0 to 10, then T5 jumps to 12 and U5 to 14. No name in that run holds 11 or
     * 13.
     */
    public static final int T5 = 12;
    public static final int T6 = 47;
    public static final int U = 6;
    /**
     * U0 is 39 although T0 is 37. No name ending in 0 holds 38, and the run goes on to W0=41.
     */
    public static final int U0 = 39;
    public static final int U2 = 16;
    public static final int U4 = 4;
    public static final int U5 = 14;
    public static final int U6 = 48;
    public static final int V = 7;
    public static final int V0 = 40;
    /**
     * After U2=16 the names ending in 2 skip to V2=19 and W2=20, so no name with that suffix holds
     * 17 or 18.
     */
    public static final int V2 = 19;
    public static final int V4 = 5;
    public static final int V6 = 49;
    public static final int W = 8;
    public static final int W0 = 41;
    public static final int W2 = 20;
    public static final int W4 = 6;
    /**
     * W5 and Y5 both hold 0 and Z5 holds 1, a short run beside the two longer runs of names ending
     * in 5.
     */
    public static final int W5 = 0;
    public static final int W6 = 50;
    public static final int X = 9;
    public static final int X1 = 0;
    public static final int X4 = 7;
    public static final int X6 = 51;
    public static final int Y = 10;
    /**
     * Y0 and Z0 hold 0 and 1, the same values as i0 and j0 at the start of the lower-case run.
     */
    public static final int Y0 = 0;
    public static final int Y1 = 1;
    public static final int Y2 = 0;
    public static final int Y5 = 0;
    public static final int Y6 = 52;
    public static final int Z = 11;
    public static final int Z0 = 1;
    public static final int Z2 = 1;
    public static final int Z5 = 1;
    public static final int Z6 = 53;
    /**
     * a0 through e0 hold 12 to 16, the same values as u0 through y0, so a0 == u0 and e0 == y0 even
     * though the names differ.
     */
    public static final int a0 = 12;
    public static final int a1 = 2;
    public static final int a3 = 2;
    public static final int a6 = 2;
    public static final int a7 = 54;
    public static final int b0 = 13;
    public static final int b1 = 3;
    public static final int b2 = 0;
    public static final int b6 = 3;
    /**
     * b7 is 57, three above a7=54. From here c7 to i7 climb by one to 64, the largest value of any
     * constant in this class, so i7 can only index an array of more than 64 entries.
     */
    public static final int b7 = 57;
    public static final int c0 = 14;
    public static final int c1 = 4;
    public static final int c3 = 1;
    public static final int c6 = 4;
    public static final int c7 = 58;
    public static final int d0 = 15;
    public static final int d1 = 5;
    public static final int d2 = 0;
    public static final int d3 = 2;
    public static final int d6 = 5;
    public static final int d7 = 59;
    public static final int e0 = 16;
    public static final int e1 = 6;
    public static final int e2 = 1;
    public static final int e3 = 3;
    public static final int e6 = 6;
    public static final int e7 = 60;
    public static final int f3 = 4;
    public static final int f6 = 7;
    public static final int f7 = 61;
    /**
     * f3 is 4 and g3 is 6, so none of the names ending in 3 from a3 to j3 holds 5. h3 to j3 then
     * go on as 7, 8 and 9.
     */
    public static final int g3 = 6;
    public static final int g6 = 8;
    public static final int g7 = 62;
    public static final int h1 = 0;
    public static final int h3 = 7;
    public static final int h5 = 0;
    public static final int h6 = 9;
    public static final int h7 = 63;
    public static final int i0 = 0;
    public static final int i1 = 1;
    public static final int i2 = 0;
    public static final int i3 = 8;
    public static final int i5 = 1;
    public static final int i6 = 10;
    public static final int i7 = 64;
    public static final int j0 = 1;
    public static final int j2 = 1;
    public static final int j3 = 9;
    public static final int j5 = 2;
    public static final int j6 = 11;
    public static final int k0 = 2;
    public static final int k1 = 0;
    public static final int k2 = 2;
    public static final int k4 = 0;
    public static final int k5 = 3;
    public static final int k6 = 12;
    /**
     * k7, l7 and m7 count 0 to 2, apart from the a7-to-i7 names, which hold 54 and 57 to 64.
     */
    public static final int k7 = 0;
    /**
     * The single lower-case letters l to s hold 0 to 7, and v and w restart at 0 and 1.
     */
    public static final int l = 0;
    public static final int l0 = 3;
    public static final int l1 = 1;
    /**
     * l3 to u3 count 0 to 9, one per letter, and x3 and y3 restart at 0 and 1.
     */
    public static final int l3 = 0;
    public static final int l5 = 4;
    public static final int l6 = 13;
    public static final int l7 = 1;
    public static final int m = 1;
    public static final int m0 = 4;
    public static final int m1 = 2;
    public static final int m3 = 1;
    public static final int m5 = 5;
    public static final int m6 = 14;
    public static final int m7 = 2;
    public static final int n = 2;
    public static final int n0 = 5;
    public static final int n3 = 2;
    public static final int n5 = 6;
    public static final int n6 = 15;
    public static final int o = 3;
    public static final int o0 = 6;
    /**
     * o1 to z1 hold 0 to 11 and continue as A1=12 up to H1=19, one per letter.
     */
    public static final int o1 = 0;
    public static final int o3 = 3;
    public static final int o5 = 7;
    public static final int o6 = 16;
    public static final int p = 4;
    public static final int p0 = 7;
    public static final int p1 = 1;
    public static final int p3 = 4;
    public static final int p5 = 8;
    public static final int p6 = 17;
    public static final int q = 5;
    public static final int q0 = 8;
    public static final int q1 = 2;
    public static final int q3 = 5;
    /**
     * t4 to z4 hold 0 to 6 and Q4 to X4 hold 0 to 7. q4 and k4 are also 0, so four names ending in
     * 4 share the value 0.
     */
    public static final int q4 = 0;
    public static final int q5 = 9;
    public static final int q6 = 18;
    public static final int r = 6;
    public static final int r0 = 9;
    public static final int r1 = 3;
    public static final int r3 = 6;
    public static final int r5 = 10;
    public static final int r6 = 19;
    public static final int s = 7;
    public static final int s0 = 10;
    public static final int s1 = 4;
    public static final int s3 = 7;
    public static final int s5 = 11;
    public static final int s6 = 20;
    public static final int t0 = 11;
    public static final int t1 = 5;
    public static final int t3 = 8;
    public static final int t4 = 0;
    public static final int t5 = 12;
    public static final int t6 = 21;
    public static final int u0 = 12;
    public static final int u1 = 6;
    public static final int u3 = 9;
    public static final int u4 = 1;
    public static final int u5 = 13;
    public static final int u6 = 22;
    public static final int v = 0;
    public static final int v0 = 13;
    public static final int v1 = 7;
    public static final int v4 = 2;
    public static final int v5 = 14;
    public static final int v6 = 23;
    public static final int w = 1;
    public static final int w0 = 14;
    public static final int w1 = 8;
    public static final int w4 = 3;
    public static final int w5 = 15;
    public static final int w6 = 24;
    public static final int x0 = 15;
    public static final int x1 = 9;
    public static final int x3 = 0;
    public static final int x4 = 4;
    public static final int x5 = 16;
    public static final int x6 = 25;
    public static final int y0 = 16;
    public static final int y1 = 10;
    public static final int y3 = 1;
    public static final int y4 = 5;
    public static final int y5 = 17;
    public static final int y6 = 26;
    public static final int z0 = 17;
    public static final int z1 = 11;
    public static final int z4 = 6;
    public static final int z5 = 18;
    public static final int z6 = 27;
    /**
     * Holds 29 ids, so only positions 0 to 28 are valid: 2130968655 is at 0 and 2130969707 at 28.
     * final fixes only the reference. The elements can still be overwritten, and any such write
     * would be seen by every reader of this shared array.
     */
    public static final int[] a = new int[]{2130968655, 2130968663, 2130968664, 2130968852, 2130968853, 2130968854, 2130968855, 2130968856,
            2130968857, 2130968895, 2130968913, 2130968914, 2130968941, 2130969053, 2130969060, 2130969066,
            2130969067, 2130969070, 2130969091, 2130969121, 2130969253, 2130969381, 2130969432, 2130969443,
            2130969444, 2130969585, 2130969589, 2130969695, 2130969707};
    /**
     * Holds one element, so only index 0 reads it, and index 1 or above throws. Its id is also the
     * first entry of S1 and of w2.
     */
    public static final int[] b = new int[]{16842931};
    /**
     * Its only id, 16843071, is also the first entry of g0, so index 0 gives the same id from
     * either array.
     */
    public static final int[] c = new int[]{16843071};
    /**
     * Zero length: every index, 0 included, is out of bounds, and a loop over it runs no times, so
     * code that iterates it gets no ids and raises no error.
     */
    public static final int[] d = new int[0];
    /**
     * Shares ids with a but at other positions: 2130969053 is at 13 in a and at 3 here, and
     * 2130969589 is at 26 in a and at 4 here. A constant chosen for one of these arrays gives a
     * different id on the other.
     */
    public static final int[] e = new int[]{2130968655, 2130968663, 2130968797, 2130969053, 2130969589, 2130969707};
    public static final int[] f = new int[]{2130968961, 2130969097};
    /**
     * The smaller id 16842994 comes first, ahead of 2130968713 and the rest, which keeps the array
     * ascending. An entry inserted by value moves every later entry up one place, so any constant
     * that pointed past it would need raising by one.
     */
    public static final int[] g = new int[]{16842994, 2130968713, 2130968714, 2130969241, 2130969242, 2130969377, 2130969544, 2130969546};
    /**
     * a5 holds the same six ids in the same order, but it comes from a separate new expression, so
     * h == a5 is false and a write to one array's element would not show in the other.
     */
    public static final int[] h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] i = new int[]{16842960, 16843161};
    /**
     * Its first id, 16843161, is the last entry of i, at position 1 there and 0 here. b5 holds it
     * alone.
     */
    public static final int[] j = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * 2130968941 sits at position 3 here and at position 1 in L, a case where one id needs a
     * different index per array.
     */
    public static final int[] k = new int[]{16842964, 16843919, 16844096, 2130968941, 2130968962, 2130969231, 2130969232, 2130969579};
    public static final int[] t = new int[]{2130969573, 2130969574, 2130969576, 2130969577};
    public static final int[] u = new int[]{2130969227, 2130969228};
    public static final int[] x = new int[]{16843033, 2130969564, 2130969693, 2130969694};
    public static final int[] y = new int[]{16843074, 2130969689, 2130969690, 2130969691};
    /**
     * Seven entries. Its id 16842804 at position 0 is also at position 0 in A, h0, J3, j7 and o7.
     */
    public static final int[] z = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Starts with the same id as z but takes larger ids from position 1 on, so z and A agree only
     * at index 0.
     */
    public static final int[] A = new int[]{16842804, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130968925, 2130968926,
            2130968927, 2130968928, 2130968930, 2130968931, 2130968932, 2130968933, 2130969009, 2130969033,
            2130969042, 2130969144, 2130969234, 2130969631, 2130969665};
    /**
     * Has more than 64 entries, so every constant value in this class, up to i7=64, is in range
     * here. Shorter arrays accept only part of that range.
     */
    public static final int[] B = new int[]{16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
            2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
            2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
            2130968610, 2130968611, 2130968616, 2130968620, 2130968621, 2130968622, 2130968623, 2130968647,
            2130968689, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968716, 2130968717,
            2130968746, 2130968755, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810,
            2130968811, 2130968818, 2130968819, 2130968826, 2130968867, 2130968909, 2130968910, 2130968911,
            2130968918, 2130968920, 2130968935, 2130968936, 2130968938, 2130968939, 2130968940, 2130969066,
            2130969083, 2130969237, 2130969238, 2130969239, 2130969240, 2130969243, 2130969244, 2130969245,
            2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969407, 2130969408,
            2130969409, 2130969431, 2130969433, 2130969451, 2130969453, 2130969454, 2130969455, 2130969500,
            2130969501, 2130969502, 2130969503, 2130969556, 2130969557, 2130969597, 2130969642, 2130969644,
            2130969645, 2130969646, 2130969648, 2130969649, 2130969650, 2130969651, 2130969659, 2130969660,
            2130969709, 2130969710, 2130969711, 2130969712, 2130969753, 2130969767, 2130969768, 2130969769,
            2130969770, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776};
    public static final int[] C = new int[]{2130968656, 2130968667, 2130968669, 2130969068, 2130969287, 2130969387, 2130969751};
    public static final int[] K = new int[]{16843065, 2130969058, 2130969092, 2130969338, 2130969534, 2130969536, 2130969719, 2130969722,
            2130969724};
    /**
     * 2130968665 is at 0 and 2130968941 at 1. N holds the first at position 2, and k holds the
     * second at position 3.
     */
    public static final int[] L = new int[]{2130968665, 2130968941, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130969061,
            2130969400, 2130969402, 2130969403};
    public static final int[] M = new int[]{2130969116};
    /**
     * Eighteen entries, so valid positions are 0 to 17. Entries 12 to 15 (2130969400, 2130969402,
     * 2130969403, 2130969406) reappear in o2 as positions 0 to 3.
     */
    public static final int[] N = new int[]{16843039, 16843840, 2130968665, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680,
            2130968682, 2130968683, 2130968684, 2130969048, 2130969400, 2130969402, 2130969403, 2130969406,
            2130969508, 2130969511};
    public static final int[] f0 = new int[]{2130968626};
    public static final int[] g0 = new int[]{16843071, 16843072, 2130968727, 2130968728, 2130968729, 2130968731, 2130968732, 2130968733,
            2130968858, 2130968859, 2130968861, 2130968862, 2130968864};
    public static final int[] h0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968749, 2130968750,
            2130968753, 2130968754, 2130968756, 2130968757, 2130968758, 2130968760, 2130968761, 2130968762,
            2130968763, 2130968764, 2130968765, 2130968766, 2130968771, 2130968772, 2130968773, 2130968775,
            2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968953,
            2130969059, 2130969071, 2130969075, 2130969468, 2130969508, 2130969511, 2130969541, 2130969661,
            2130969670};
    public static final int[] X0 = new int[]{2130968748, 2130968767, 2130968768, 2130968769, 2130969505, 2130969547, 2130969548};
    public static final int[] f1 = new int[]{2130969093, 2130969095, 2130969096};
    public static final int[] g1 = new int[]{2130968786, 2130968789};
    public static final int[] j1 = new int[]{2130968787, 2130969279, 2130969506};
    public static final int[] n1 = new int[]{2130968801, 2130968802, 2130968865, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968,
            2130968969, 2130968970, 2130968973, 2130969044, 2130969291, 2130969495, 2130969497, 2130969580,
            2130969695, 2130969697, 2130969698, 2130969708};
    public static final int[] I1 = new int[]{2130969157, 2130969158};
    public static final int[] L1 = new int[]{16843173, 16843551, 2130968627};
    public static final int[] M1 = new int[]{16843015, 2130968711, 2130968718, 2130968719};
    /**
     * N1, O1 and Q1 are long arrays that overlap heavily and begin with the same id 16842948. u7
     * holds that id alone, and u2 and n4 also start with it.
     */
    public static final int[] N1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968631, 2130968632,
            2130968671, 2130968672, 2130968673, 2130968745, 2130968847, 2130968848, 2130968924, 2130969013,
            2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021,
            2130969022, 2130969023, 2130969024, 2130969025, 2130969027, 2130969028, 2130969029, 2130969030,
            2130969031, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165,
            2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173,
            2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181,
            2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
            2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
            2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969206,
            2130969207, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
            2130969220, 2130969230, 2130969371, 2130969372, 2130969415, 2130969422, 2130969429, 2130969445,
            2130969446, 2130969447, 2130969727, 2130969729, 2130969731, 2130969758};
    /**
     * Differs from N1 from position 1 on: here 1 holds 16842965, while N1 has 16842960 there.
     * Indexes written for N1 do not carry over.
     */
    public static final int[] O1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968671, 2130968672, 2130968673,
            2130968745, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968844, 2130968847,
            2130968848, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019,
            2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969027, 2130969028,
            2130969029, 2130969030, 2130969031, 2130969150, 2130969159, 2130969160, 2130969161, 2130969162,
            2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
            2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178,
            2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
            2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
            2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202,
            2130969203, 2130969204, 2130969206, 2130969207, 2130969211, 2130969212, 2130969213, 2130969214,
            2130969215, 2130969216, 2130969217, 2130969220, 2130969225, 2130969230};
    public static final int[] P1 = new int[]{2130968850, 2130969428};
    /**
     * Matches N1 through position 11, then inserts 16843189 and 16843190. 16843551 is at 12 in N1
     * but at 14 here, and the entries after it sit further along again.
     */
    public static final int[] Q1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968631, 2130968632, 2130968671, 2130968672, 2130968673, 2130968745, 2130968843, 2130968847,
            2130968848, 2130968908, 2130968924, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017,
            2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025,
            2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969159, 2130969160, 2130969161,
            2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169,
            2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969178,
            2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
            2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
            2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969201, 2130969202, 2130969203,
            2130969204, 2130969206, 2130969207, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215,
            2130969216, 2130969217, 2130969220, 2130969230, 2130969371, 2130969372, 2130969415, 2130969422,
            2130969429, 2130969447, 2130969729, 2130969731};
    public static final int[] R1 = new int[]{2130969140, 2130969578};
    public static final int[] S1 = new int[]{16842931, 2130969154, 2130969155, 2130969156, 2130969205, 2130969218, 2130969219};
    public static final int[] T1 = new int[]{2130968645, 2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130968896,
            2130968897, 2130968898, 2130969336};
    public static final int[] U1 = new int[]{2130968643, 2130968644, 2130968670, 2130968804, 2130968929, 2130969047, 2130969555, 2130969677};
    public static final int[] V1 = new int[]{2130968800, 2130968941, 2130968971, 2130969059, 2130969541, 2130969545};
    public static final int[] W1 = new int[]{2130968674, 2130968675};
    public static final int[] Z1 = new int[]{16842766, 2130968665, 2130968666, 2130968688, 2130968941, 2130968953, 2130968979, 2130968980,
            2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988,
            2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996,
            2130968997, 2130968998, 2130968999, 2130969000, 2130969059, 2130969069, 2130969289, 2130969439,
            2130969468, 2130969508, 2130969511, 2130969541, 2130969747};
    /**
     * Its only id, 2130968674, is W1's entry at position 0, so index 0 reads the same id from
     * either array.
     */
    public static final int[] a2 = new int[]{2130968674};
    public static final int[] c2 = new int[]{2130969130, 2130969235};
    public static final int[] f2 = new int[]{2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040};
    public static final int[] g2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969032, 2130969041, 2130969042, 2130969043,
            2130969737};
    public static final int[] h2 = new int[]{16843017, 16843264, 2130969045};
    public static final int[] l2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] m2 = new int[]{16843173, 16844052};
    public static final int[] n2 = new int[]{2130968629, 2130968685, 2130968705, 2130968866, 2130968886, 2130969084, 2130969085, 2130969086,
            2130969087, 2130969397, 2130969470, 2130969476, 2130969486, 2130969760};
    /**
     * These four ids are N's positions 12 to 15. For them, the index here is the index in N minus
     * 12, for example 2130969403 at 14 in N and at 2 here.
     */
    public static final int[] o2 = new int[]{2130969400, 2130969402, 2130969403, 2130969406};
    /**
     * p7 repeats this array's ids from position 1 to 11 at positions 0 to 10. This array has
     * 16843551 at 0, which p7 lacks.
     */
    public static final int[] p2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968888, 2130969046, 2130969371, 2130969373, 2130969727, 2130969729,
            2130969731};
    /**
     * Agrees with s2 at positions 0 to 15. At 16 this array has 2130969762, while s2 has
     * 2130969761 there and 2130969762 at 17.
     */
    public static final int[] q2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968888, 2130969046, 2130969371, 2130969373, 2130969729, 2130969731, 2130969762,
            2130969763, 2130969764, 2130969765, 2130969766};
    public static final int[] r2 = new int[]{2130968888, 2130968924, 2130969046, 2130969138, 2130969373, 2130969415, 2130969417, 2130969418,
            2130969419, 2130969420, 2130969549, 2130969729};
    public static final int[] s2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968888, 2130969046, 2130969371, 2130969373, 2130969729, 2130969731, 2130969761,
            2130969762, 2130969763, 2130969764, 2130969765};
    public static final int[] t2 = new int[]{2130969046, 2130969373, 2130969374, 2130969375, 2130969389, 2130969391, 2130969392, 2130969734,
            2130969735, 2130969736, 2130969755, 2130969756, 2130969757};
    public static final int[] u2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968671, 2130968672, 2130968673, 2130968745, 2130968847, 2130968848, 2130969159, 2130969160,
            2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168,
            2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176,
            2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184,
            2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192,
            2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
            2130969202, 2130969203, 2130969204, 2130969206, 2130969207, 2130969211, 2130969212, 2130969213,
            2130969214, 2130969215, 2130969216, 2130969217, 2130969220, 2130969230, 2130969288, 2130969293,
            2130969337, 2130969341};
    public static final int[] v2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968914, 2130968919, 2130969294, 2130969540};
    public static final int[] w2 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] x2 = new int[]{2130969090, 2130969094};
    public static final int[] y2 = new int[]{16843436, 16843437};
    public static final int[] z2 = new int[]{2130968658, 2130968659, 2130968660, 2130968661};
    public static final int[] A2 = new int[]{2130969256, 2130969257, 2130969258, 2130969259, 2130969260};
    public static final int[] B2 = new int[]{16843296};
    public static final int[] D2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968665, 2130968666, 2130968874,
            2130968941, 2130969070, 2130969072, 2130969073, 2130969074, 2130969076, 2130969077, 2130969468,
            2130969508, 2130969511, 2130969581, 2130969582};
    /**
     * Its last two ids, 2130969505 and 2130969548, are at positions 1 and 2 here but at 4 and 6 in
     * X0.
     */
    public static final int[] X2 = new int[]{2130968747, 2130969505, 2130969548};
    public static final int[] b3 = new int[]{16843277, 2130968899, 2130968900, 2130968901, 2130968902, 2130969386, 2130969452, 2130969777,
            2130969778, 2130969779};
    public static final int[] k3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969114, 2130969123, 2130969124, 2130969131,
            2130969132, 2130969136};
    public static final int[] v3 = new int[]{16843237, 2130968730, 2130968749, 2130968751, 2130968752, 2130968753, 2130969468, 2130969508,
            2130969511, 2130969575, 2130969581, 2130969582};
    /**
     * z3 holds the same two ids in the same order as a separate object. The last id, 2130969748,
     * is also e5's only entry.
     */
    public static final int[] w3 = new int[]{2130968718, 2130969748};
    public static final int[] z3 = new int[]{2130968718, 2130969748};
    /**
     * This pair, 2130969508 followed by 2130969511, recurs side by side in h0, Z1, D2, v3, d4, D4,
     * X5 and others, at different positions, for example 7 and 8 in D4.
     */
    public static final int[] C3 = new int[]{2130969508, 2130969511};
    /**
     * Shares 16844159 and 2130969234 with J3 at positions 1 and 2. Only position 0 differs between
     * the two.
     */
    public static final int[] F3 = new int[]{16843958, 16844159, 2130969234};
    public static final int[] J3 = new int[]{16842804, 16844159, 2130969234};
    public static final int[] N3 = new int[]{2130968788, 2130969139};
    public static final int[] O3 = new int[]{2130969380, 2130969586, 2130969696};
    public static final int[] S3 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] T3 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968628, 2130968851,
            2130969076, 2130969077, 2130969388, 2130969535, 2130969714};
    public static final int[] U3 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969437, 2130969583};
    public static final int[] V3 = new int[]{2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347};
    public static final int[] W3 = new int[]{2130968631, 2130968632, 2130968924, 2130969370, 2130969372, 2130969415, 2130969445, 2130969446,
            2130969447, 2130969729};
    public static final int[] X3 = new int[]{2130969390, 2130969393};
    public static final int[] Y3 = new int[]{2130968641, 2130968887, 2130969150, 2130969348, 2130969371, 2130969542};
    public static final int[] Z3 = new int[]{2130968903, 2130969151};
    public static final int[] a4 = new int[]{2130969628, 2130969629, 2130969630};
    public static final int[] b4 = new int[]{2130968665, 2130968941, 2130969113, 2130969118, 2130969119, 2130969122, 2130969134, 2130969135,
            2130969136, 2130969143, 2130969295};
    public static final int[] c4 = new int[]{2130969052, 2130969296};
    public static final int[] d4 = new int[]{16842964, 16842973, 16843039, 2130968941, 2130969052, 2130969113, 2130969115, 2130969117,
            2130969118, 2130969119, 2130969120, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127,
            2130969128, 2130969129, 2130969133, 2130969136, 2130969295, 2130969508, 2130969511};
    public static final int[] e4 = new int[]{2130968785, 2130969627};
    public static final int[] f4 = new int[]{2130968646, 2130968921, 2130968922, 2130968923, 2130969233, 2130969284, 2130969292, 2130969376,
            2130969384, 2130969395, 2130969469, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563,
            2130969715, 2130969716, 2130969717};
    public static final int[] g4 = new int[]{16843126, 16843465, 2130969396};
    public static final int[] h4 = new int[]{2130969572};
    public static final int[] i4 = new int[]{16842972, 16843551, 2130969193, 2130969371, 2130969758};
    public static final int[] j4 = new int[]{2130969279};
    public static final int[] l4 = new int[]{2130969339, 2130969750};
    public static final int[] m4 = new int[]{2130969399, 2130969405};
    public static final int[] n4 = new int[]{16842948, 16842987, 16842993, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008,
            2130969152, 2130969467, 2130969554, 2130969565};
    public static final int[] o4 = new int[]{2130969098};
    public static final int[] p4 = new int[]{2130968681};
    public static final int[] r4 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968790, 2130968842, 2130968904, 2130969049,
            2130969078, 2130969149, 2130969448, 2130969449, 2130969498, 2130969499, 2130969584, 2130969593,
            2130969759};
    public static final int[] s4 = new int[]{2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968875, 2130968876, 2130968877,
            2130968878, 2130968879};
    /**
     * Holds 2130969508 and 2130969511 at positions 7 and 8, the same ids that C3 holds at 0 and 1.
     */
    public static final int[] D4 = new int[]{2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130969508,
            2130969511, 2130969581, 2130969582};
    public static final int[] N4 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969050, 2130969051, 2130969141, 2130969142,
            2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969686, 2130969687, 2130969688,
            2130969692, 2130969719, 2130969720, 2130969721, 2130969723};
    public static final int[] O4 = new int[]{2130969551, 2130969552, 2130969553};
    public static final int[] P4 = new int[]{16843039, 2130968613, 2130968633, 2130968662, 2130968665, 2130968666, 2130968941, 2130969285};
    public static final int[] Y4 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969432};
    public static final int[] Z4 = new int[]{16842960, 2130968849};
    /**
     * Same contents as h, element for element, in a separate array.
     */
    public static final int[] a5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Its only id, 16843161, is at position 1 in i and at 0 in j.
     */
    public static final int[] b5 = new int[]{16843161};
    public static final int[] c5 = new int[]{2130968905};
    public static final int[] d5 = new int[]{16843044, 16843045, 16843074, 2130969543, 2130969558, 2130969595, 2130969596, 2130969598,
            2130969683, 2130969684, 2130969685, 2130969718, 2130969725, 2130969726};
    /**
     * Its only id is the last entry of both w3 and z3, where it sits at position 1.
     */
    public static final int[] e5 = new int[]{2130969748};
    public static final int[] f5 = new int[]{16842754, 16842994, 16843087};
    public static final int[] g5 = new int[]{2130969599, 2130969600, 2130969601, 2130969602, 2130969603, 2130969604, 2130969605, 2130969606,
            2130969607, 2130969608, 2130969609, 2130969610, 2130969611, 2130969613, 2130969614, 2130969615,
            2130969616, 2130969617, 2130969618, 2130969619, 2130969620, 2130969621, 2130969622, 2130969624,
            2130969625, 2130969626};
    public static final int[] H5 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969033, 2130969042, 2130969631, 2130969665};
    public static final int[] V5 = new int[]{2130969663};
    /**
     * The ascending order puts the 16842766-to-16843088 group first and the 2130968694 group after
     * it. 2130969508 and 2130969511 appear next to each other near the end, as in C3.
     */
    public static final int[] X5 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968694, 2130968695, 2130968696, 2130968697,
            2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968880,
            2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968945, 2130968946, 2130968947,
            2130968948, 2130968949, 2130968950, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958,
            2130968959, 2130968960, 2130968963, 2130969054, 2130969055, 2130969056, 2130969057, 2130969062,
            2130969063, 2130969064, 2130969065, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414,
            2130969425, 2130969426, 2130969427, 2130969434, 2130969435, 2130969436, 2130969508, 2130969511,
            2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969590, 2130969591, 2130969592};
    /**
     * 16842804 at position 0 matches z and A. The other two ids do not appear in z.
     */
    public static final int[] j7 = new int[]{16842804, 2130968951, 2130968952};
    public static final int[] n7 = new int[]{16842927, 16843072, 2130968712, 2130968798, 2130968799, 2130968852, 2130968853, 2130968854,
            2130968855, 2130968856, 2130968857, 2130969253, 2130969254, 2130969286, 2130969295, 2130969378,
            2130969379, 2130969432, 2130969585, 2130969587, 2130969588, 2130969695, 2130969699, 2130969700,
            2130969701, 2130969702, 2130969703, 2130969704, 2130969705, 2130969706};
    /**
     * Its last entry, 2130968665, is L's entry at position 0, while here it is at 6.
     */
    public static final int[] o7 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968665};
    /**
     * Each of the first eleven ids, 16843552 to 16843840, sits one place later in p2. Its last id,
     * 2130969727, is at position 11 here and at 16 in p2.
     */
    public static final int[] p7 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969727};
    public static final int[] q7 = new int[]{16842960, 2130968653, 2130968845, 2130968846, 2130968937, 2130969151, 2130969368, 2130969415,
            2130969566, 2130969728, 2130969730};
    public static final int[] r7 = new int[]{2130968849, 2130969461, 2130969462, 2130969463, 2130969464};
    public static final int[] s7 = new int[]{16842752, 16842970, 2130969401, 2130969404, 2130969675};
    public static final int[] t7 = new int[]{16842964, 2130968665, 2130968666};
    /**
     * Holds 16842948 alone, the same id that starts N1, O1, Q1, u2 and n4.
     */
    public static final int[] u7 = new int[]{16842948};
    /**
     * Three entries. 16842960 is at 0 here and in i, Z4 and q7, but at 1 in N1 and Q1.
     */
    public static final int[] v7 = new int[]{16842960, 16842994, 16842995};
}
