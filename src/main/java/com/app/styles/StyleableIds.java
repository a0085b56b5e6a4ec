/*
 * Holds fixed tables of int ids as public static final arrays inside the nested Styleable class,
 * with no methods and no logic. Each initializer builds its own array instance when Styleable is
 * initialized. Many values recur across arrays at different positions, so any lookup by index is
 * specific to one array. Within every non-empty array the values rise strictly with no duplicates,
 * and twenty-six of the arrays are empty.
 */
package com.app.styles;

/**
 * The outer class is final and declares no constructor, so it gets an implicit public no-argument
 * one. An instance of it carries no state; its only content is the two nested classes below.
 */
public final class StyleableIds {

    /**
     * Declares no fields or methods. A nested static class is initialized on its own, so loading
     * this holder does nothing to the arrays in Styleable.
     */
    public static final class EmptyHolder {}

    /**
     * None of these int[] fields is a compile-time constant. The first read of any one of them
     * therefore triggers initialization of this class, which builds every array below in
     * declaration order. The final modifier fixes only each field's reference: the elements stay
     * writable, and every reader shares the same instance.
     */
    public static final class Styleable {

        /**
         * A zero-length array. A loop over it runs no iterations, and reading index 0 throws
         * ArrayIndexOutOfBoundsException. Each empty field here is still a distinct instance, so
         * comparing two of them with == gives false.
         */
        public static final int[] attrIds1 = new int[0];

        /**
         * The single value 16842931 also sits at index 0 of attrIds35 and attrIds52, so a
         * position-based lookup of it gives 0 in all three arrays.
         */
        public static final int[] attrIds2 = {
            16842931
        };

        /**
         * The value 16843071 sits at index 0 here and in attrIds24, at index 3 in attrIds31, and
         * at index 11 in attrIds33. An index taken from one of these arrays cannot be reused for
         * another.
         */
        public static final int[] attrIds3 = {
            16843071
        };

        public static final int[] attrIds4 = new int[0];

        public static final int[] attrIds5 = {
            2130968629,
            2130968630,
            2130968752,
            2130968914,
            2130969149,
            2130969234
        };

        public static final int[] attrIds6 = {
            2130968873,
            2130968942
        };

        public static final int[] attrIds7 = new int[0];

        /**
         * Same six values in the same order as attrIds81, but built by a separate initializer.
         * Arrays.equals on the pair returns true, while == returns false.
         */
        public static final int[] attrIds8 = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
        };

        public static final int[] attrIds9 = {
            16842960,
            16843161
        };

        /**
         * Shares 16843161 with attrIds9, where it is at index 1, and with attrIds82, where it is
         * at index 0; here it is at index 0.
         */
        public static final int[] attrIds10 = {
            16843161,
            16843849,
            16843850,
            16843851
        };

        /**
         * The values rise across two numeric bands, first three near 16.8 million, then three near
         * 2.13 billion. Every array in the class keeps the smaller band before the larger. The
         * largest value in the class, 2130969280, is still below Integer.MAX_VALUE, 2147483647, so
         * every literal fits an int without overflow.
         */
        public static final int[] attrIds11 = {
            16842964,
            16843919,
            16844096,
            2130968860,
            2130968874,
            2130969027
        };

        public static final int[] attrIds12 = {
            2130969135,
            2130969136,
            2130969137,
            2130969138
        };

        public static final int[] attrIds13 = {
            2130969025,
            2130969026
        };

        public static final int[] attrIds14 = {
            16843033,
            2130969132,
            2130969222,
            2130969223
        };

        public static final int[] attrIds15 = {
            16843074,
            2130969219,
            2130969220,
            2130969221
        };

        public static final int[] attrIds16 = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
        };

        public static final int[] attrIds17 = new int[0];

        public static final int[] attrIds18 = new int[0];

        public static final int[] attrIds19 = {
            2130969250,
            2130969251
        };

        public static final int[] attrIds20 = {
            2130968632,
            2130968882,
            2130968883,
            2130968884,
            2130968885,
            2130968922
        };

        public static final int[] attrIds21 = new int[0];

        /**
         * Lists 2130968641, 642, 644 and 645. The value 2130968643 between them is the single
         * entry of attrIds75, and 2130968640 is the single entry of attrIds43.
         */
        public static final int[] attrIds22 = {
            2130968641,
            2130968642,
            2130968644,
            2130968645
        };

        public static final int[] attrIds23 = {
            2130968615
        };

        /**
         * Thirteen rising values. The first two come from the smaller band, and two consecutive
         * runs follow: 2130968711 to 716 and 2130968795 to 799.
         */
        public static final int[] attrIds24 = {
            16843071,
            16843072,
            2130968711,
            2130968712,
            2130968713,
            2130968714,
            2130968715,
            2130968716,
            2130968795,
            2130968796,
            2130968797,
            2130968798,
            2130968799
        };

        public static final int[] attrIds25 = new int[0];

        public static final int[] attrIds26 = {
            2130968720,
            2130968735,
            2130968736,
            2130968737,
            2130969121,
            2130969122
        };

        public static final int[] attrIds27 = new int[0];

        public static final int[] attrIds28 = {
            2130968970,
            2130968971
        };

        public static final int[] attrIds29 = {
            16843173,
            16843551,
            2130968616
        };

        public static final int[] attrIds30 = {
            16843015,
            2130968677,
            2130968678
        };

        /**
         * Sixty entries: five small-band values, then 2130968638, 639, 718, 783 and 784, then the
         * run 2130968972 to 2130969021 without 2130969013, and finally 2130969024. The values
         * skipped in that run, 2130969013, 9022 and 9023, all appear in attrIds35.
         */
        public static final int[] attrIds31 = {
            16842948,
            16843039,
            16843040,
            16843071,
            16843072,
            2130968638,
            2130968639,
            2130968718,
            2130968783,
            2130968784,
            2130968972,
            2130968973,
            2130968974,
            2130968975,
            2130968976,
            2130968977,
            2130968978,
            2130968979,
            2130968980,
            2130968981,
            2130968982,
            2130968983,
            2130968984,
            2130968985,
            2130968986,
            2130968987,
            2130968988,
            2130968989,
            2130968990,
            2130968991,
            2130968992,
            2130968993,
            2130968994,
            2130968995,
            2130968996,
            2130968997,
            2130968998,
            2130968999,
            2130969000,
            2130969001,
            2130969002,
            2130969003,
            2130969004,
            2130969005,
            2130969006,
            2130969007,
            2130969008,
            2130969009,
            2130969010,
            2130969011,
            2130969012,
            2130969014,
            2130969015,
            2130969016,
            2130969017,
            2130969018,
            2130969019,
            2130969020,
            2130969021,
            2130969024
        };

        public static final int[] attrIds32 = {
            2130968785,
            2130968868
        };

        /**
         * Eighty entries. The app-band part repeats attrIds31's run from 2130968972 to 2130969021,
         * also without 2130969013, but lacks 2130968783 and 2130969024. Shared values therefore
         * sit at different indices here. For example, 2130968972 is index 31 here and index 10 in
         * attrIds31.
         */
        public static final int[] attrIds33 = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968638,
            2130968639,
            2130968718,
            2130968784,
            2130968972,
            2130968973,
            2130968974,
            2130968975,
            2130968976,
            2130968977,
            2130968978,
            2130968979,
            2130968980,
            2130968981,
            2130968982,
            2130968983,
            2130968984,
            2130968985,
            2130968986,
            2130968987,
            2130968988,
            2130968989,
            2130968990,
            2130968991,
            2130968992,
            2130968993,
            2130968994,
            2130968995,
            2130968996,
            2130968997,
            2130968998,
            2130968999,
            2130969000,
            2130969001,
            2130969002,
            2130969003,
            2130969004,
            2130969005,
            2130969006,
            2130969007,
            2130969008,
            2130969009,
            2130969010,
            2130969011,
            2130969012,
            2130969014,
            2130969015,
            2130969016,
            2130969017,
            2130969018,
            2130969019,
            2130969020,
            2130969021
        };

        public static final int[] attrIds34 = {
            2130968958,
            2130969140
        };

        /**
         * Its app-band values 2130969013, 2130969022 and 2130969023 are exactly the ones that
         * attrIds31 and attrIds33 leave out of their long run.
         */
        public static final int[] attrIds35 = {
            16842931,
            2130968967,
            2130968968,
            2130968969,
            2130969013,
            2130969022,
            2130969023
        };

        /**
         * Twenty-nine consecutive values, 2130968810 through 2130968838. The index of a value
         * equals the value minus 2130968810, so 2130968825 is at index 15.
         */
        public static final int[] attrIds36 = {
            2130968810,
            2130968811,
            2130968812,
            2130968813,
            2130968814,
            2130968815,
            2130968816,
            2130968817,
            2130968818,
            2130968819,
            2130968820,
            2130968821,
            2130968822,
            2130968823,
            2130968824,
            2130968825,
            2130968826,
            2130968827,
            2130968828,
            2130968829,
            2130968830,
            2130968831,
            2130968832,
            2130968833,
            2130968834,
            2130968835,
            2130968836,
            2130968837,
            2130968838
        };

        public static final int[] attrIds37 = {
            2130968652,
            2130968653
        };

        public static final int[] attrIds38 = new int[0];

        public static final int[] attrIds39 = {
            2130969051
        };

        public static final int[] attrIds40 = {
            2130968862
        };

        public static final int[] attrIds41 = {
            2130968863,
            2130968864,
            2130968865,
            2130968866,
            2130968867
        };

        public static final int[] attrIds42 = new int[0];

        public static final int[] attrIds43 = {
            2130968640
        };

        public static final int[] attrIds44 = {
            2130968953,
            2130969029
        };

        public static final int[] attrIds45 = {
            2130968899,
            2130968900,
            2130968901,
            2130968902,
            2130968903,
            2130968904
        };

        public static final int[] attrIds46 = new int[0];

        public static final int[] attrIds47 = {
            16843017,
            16843264,
            2130968908
        };

        public static final int[] attrIds48 = new int[0];

        public static final int[] attrIds49 = {
            16843173,
            16844052
        };

        public static final int[] attrIds50 = {
            16842948
        };

        public static final int[] attrIds51 = new int[0];

        public static final int[] attrIds52 = {
            16842931,
            16842996,
            16842997,
            16843137
        };

        public static final int[] attrIds53 = {
            16843436,
            16843437
        };

        public static final int[] attrIds54 = {
            2130969052
        };

        public static final int[] attrIds55 = {
            2130968744,
            2130968938,
            2130968939
        };

        public static final int[] attrIds56 = new int[0];

        public static final int[] attrIds57 = new int[0];

        public static final int[] attrIds58 = {
            2130969142,
            2130969143
        };

        public static final int[] attrIds59 = new int[0];

        public static final int[] attrIds60 = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
        };

        public static final int[] attrIds61 = new int[0];

        public static final int[] attrIds62 = new int[0];

        public static final int[] attrIds63 = {
            2130968614,
            2130968619,
            2130968651,
            2130968785,
            2130968846,
            2130968912,
            2130969242
        };

        public static final int[] attrIds64 = new int[0];

        public static final int[] attrIds65 = {
            2130969280
        };

        public static final int[] attrIds66 = {
            16843126,
            16843465,
            2130969063
        };

        public static final int[] attrIds67 = {
            2130969134
        };

        public static final int[] attrIds68 = {
            2130969085
        };

        public static final int[] attrIds69 = {
            2130969080,
            2130969081,
            2130969082,
            2130969083,
            2130969084
        };

        public static final int[] attrIds70 = {
            2130968856,
            2130968909
        };

        /**
         * Declared like its numbered neighbours: a zero-length array with the same access rules as
         * the other empty fields.
         */
        public static final int[] ProgressWheel = new int[0];

        public static final int[] attrIds72 = {
            2130969064,
            2130969067
        };

        public static final int[] attrIds73 = new int[0];

        public static final int[] attrIds74 = {
            2130968943
        };

        public static final int[] attrIds75 = {
            2130968643
        };

        public static final int[] attrIds76 = new int[0];

        public static final int[] attrIds77 = {
            2130968674,
            2130968767,
            2130969103
        };

        public static final int[] attrIds78 = {
            2130969124,
            2130969125
        };

        public static final int[] attrIds79 = {
            16843039,
            2130968860,
            2130969049
        };

        public static final int[] attrIds80 = {
            16842930,
            16843126,
            16843131,
            16843362,
            2130969077
        };

        /**
         * Identical in content and order to attrIds8. Changing one does not change the other,
         * because each is its own instance.
         */
        public static final int[] attrIds81 = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
        };

        public static final int[] attrIds82 = {
            16843161
        };

        public static final int[] attrIds83 = new int[0];

        public static final int[] attrIds84 = {
            16842754,
            16842994,
            16843087
        };

        /**
         * Twenty-five values from 2130969155 to 2130969180, skipping only 2130969177. Up to
         * 2130969176 the index is the value minus 2130969155. From 2130969178 on it is one less,
         * so 2130969180 is at index 24.
         */
        public static final int[] attrIds85 = {
            2130969155,
            2130969156,
            2130969157,
            2130969158,
            2130969159,
            2130969160,
            2130969161,
            2130969162,
            2130969163,
            2130969164,
            2130969165,
            2130969166,
            2130969167,
            2130969168,
            2130969169,
            2130969170,
            2130969171,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969178,
            2130969179,
            2130969180
        };

        public static final int[] attrIds86 = new int[0];

        public static final int[] attrIds87 = new int[0];

        public static final int[] attrIds88 = {
            16842804,
            2130968869,
            2130968870
        };

        public static final int[] attrIds89 = {
            2130968787,
            2130968788,
            2130969139,
            2130969235
        };

        public static final int[] attrIds90 = new int[0];

        /**
         * Declared like its numbered neighbours: two rising app-band values, 2130969204 at index 0
         * and 2130969211 at index 1.
         */
        public static final int[] TwoTextButton = {
            2130969204,
            2130969211
        };

        /**
         * Its app-band values 2130969065 and 2130969066 lie strictly between the two entries of
         * attrIds72, 2130969064 and 2130969067.
         */
        public static final int[] attrIds92 = {
            16842752,
            16842970,
            2130969065,
            2130969066,
            2130969213
        };

        public static final int[] attrIds93 = {
            16842964,
            2130968632,
            2130968633
        };

        public static final int[] attrIds94 = {
            16842960,
            16842994,
            16842995
        };

        /**
         * Together with attrIds96 and attrIds97, this splits the range 2130968770 to 2130968781 so
         * that each of those twelve values appears in exactly one of the three arrays. This one
         * takes 770, 772, 773, 777, 778 and 780.
         */
        public static final int[] attrIds95 = {
            2130968770,
            2130968772,
            2130968773,
            2130968777,
            2130968778,
            2130968780
        };

        /**
         * Takes 2130968771, 775, 776 and 781 of the shared range split with attrIds95 and
         * attrIds97.
         */
        public static final int[] attrIds96 = {
            2130968771,
            2130968775,
            2130968776,
            2130968781
        };

        /**
         * Takes the remaining two values of that range, 2130968774 and 2130968779.
         */
        public static final int[] attrIds97 = {
            2130968774,
            2130968779
        };

        public static final int[] attrIds98 = {
            2130969247,
            2130969248,
            2130969249,
            2130969252,
            2130969253,
            2130969254
        };
    }
}
