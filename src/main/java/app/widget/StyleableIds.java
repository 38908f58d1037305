/*
 * Names a fixed set of values and computes nothing: a long run of small int constants, then int
 * arrays of eight- and ten-digit numbers, two of which a static block sets to empty arrays. The
 * int constants are compile-time constants that the compiler copies into each class reading them,
 * while the arrays are created once at class initialization and shared by reference. Each array
 * lists its values in ascending order, and many values occur in more than one array.
 */
package app.widget;

/**
 * Abstract and made only of static members, so it cannot be created with new and every value is
 * read through the class name.
 */
public abstract class StyleableIds {
	/**
	 * Each int here is a static final primitive with a literal value, so callers compiled against
	 * it hold their own copy of the number and see a change only after they are recompiled. Values
	 * lie between 0 and 29 except resIdLowerL0, which is 117, and many repeat: resIdL, resIdD0,
	 * resIdG0 and resIdN0 are all 0.
	 */
	public static final int resIdA=4;
	public static final int resIdA0=8;
	/**
	 * Names ending in 1 rise one per letter from resIdA1=3 to resIdN1=16, with no O1 or P1, and
	 * start over at resIdQ1=0.
	 */
	public static final int resIdA1=3;
	/**
	 * Names ending in 2 rise one per letter from resIdA2=9 to resIdU2=29; each is a separate
	 * literal, so changing one shifts none of the others.
	 */
	public static final int resIdA2=9;
	public static final int resIdB=5;
	public static final int resIdB1=4;
	public static final int resIdB2=10;
	public static final int resIdC1=5;
	public static final int resIdC2=11;
	/**
	 * Names ending in 0 do not follow the alphabet: resIdD0=0 and resIdE0=1, then resIdG0 drops
	 * back to 0 and resIdN0 does so again, reaching resIdZ0=12.
	 */
	public static final int resIdD0=0;
	public static final int resIdD1=6;
	public static final int resIdD2=12;
	public static final int resIdE0=1;
	public static final int resIdE1=7;
	public static final int resIdE2=13;
	public static final int resIdF1=8;
	public static final int resIdF2=14;
	public static final int resIdG=1;
	public static final int resIdG0=0;
	public static final int resIdG1=9;
	public static final int resIdG2=15;
	public static final int resIdH=2;
	public static final int resIdH0=1;
	public static final int resIdH1=10;
	public static final int resIdH2=16;
	public static final int resIdI=3;
	public static final int resIdI0=2;
	public static final int resIdI1=11;
	public static final int resIdI2=17;
	public static final int resIdJ0=3;
	public static final int resIdJ1=12;
	public static final int resIdJ2=18;
	public static final int resIdK0=4;
	public static final int resIdK1=13;
	public static final int resIdK2=19;
	/**
	 * Unsuffixed names run from resIdL=0 to resIdR=6; a second run starts at resIdT=1 and ends at
	 * resIdZ=7.
	 */
	public static final int resIdL=0;
	public static final int resIdL0=5;
	public static final int resIdL1=14;
	public static final int resIdL2=20;
	public static final int resIdM=1;
	public static final int resIdM1=15;
	public static final int resIdM2=21;
	public static final int resIdN=2;
	public static final int resIdN0=0;
	public static final int resIdN1=16;
	public static final int resIdN2=22;
	public static final int resIdO=3;
	public static final int resIdO0=1;
	public static final int resIdO2=23;
	public static final int resIdP=4;
	public static final int resIdP0=2;
	public static final int resIdP2=24;
	public static final int resIdQ=5;
	public static final int resIdQ0=3;
	public static final int resIdQ1=0;
	public static final int resIdQ2=25;
	public static final int resIdR=6;
	public static final int resIdR0=4;
	public static final int resIdR1=1;
	public static final int resIdR2=26;
	public static final int resIdS0=5;
	public static final int resIdS1=2;
	public static final int resIdS2=27;
	public static final int resIdT=1;
	public static final int resIdT0=6;
	public static final int resIdT1=3;
	public static final int resIdT2=28;
	public static final int resIdU=2;
	public static final int resIdU0=7;
	public static final int resIdU1=4;
	public static final int resIdU2=29;
	public static final int resIdV=3;
	public static final int resIdV0=8;
	public static final int resIdV1=5;
	public static final int resIdW=4;
	public static final int resIdW0=9;
	public static final int resIdW1=6;
	public static final int resIdX=5;
	public static final int resIdX0=10;
	public static final int resIdX1=7;
	/**
	 * The suffix-2 run restarts here at 0 for X to Z, and lowercase names resume at
	 * resIdLowerA2=10, so a name's value depends on which run holds it.
	 */
	public static final int resIdX2=0;
	public static final int resIdY=6;
	public static final int resIdY0=11;
	public static final int resIdY1=8;
	public static final int resIdY2=1;
	public static final int resIdZ=7;
	public static final int resIdZ0=12;
	public static final int resIdZ1=9;
	public static final int resIdZ2=2;
	/**
	 * resIdLowerA0=8 through resIdLowerH0=15 step by one, after which resIdLowerI0 jumps to 18.
	 */
	public static final int resIdLowerA0=8;
	public static final int resIdLowerA1=13;
	public static final int resIdLowerA2=10;
	public static final int resIdLowerB=0;
	public static final int resIdLowerB0=9;
	public static final int resIdLowerB1=14;
	public static final int resIdLowerB2=11;
	/**
	 * Only three names end in 3, resIdLowerB3 to resIdLowerD3, holding 0, 1 and 2.
	 */
	public static final int resIdLowerB3=0;
	public static final int resIdLowerC=1;
	public static final int resIdLowerC0=10;
	public static final int resIdLowerC1=15;
	public static final int resIdLowerC2=12;
	public static final int resIdLowerC3=1;
	public static final int resIdLowerD=2;
	public static final int resIdLowerD0=11;
	public static final int resIdLowerD1=16;
	public static final int resIdLowerD2=13;
	public static final int resIdLowerD3=2;
	public static final int resIdLowerE=3;
	public static final int resIdLowerE0=12;
	public static final int resIdLowerE1=17;
	/**
	 * Unsuffixed lowercase names stop stepping by one here: resIdLowerE=3 is followed by 7, 9, 10,
	 * 13 and onward to resIdLowerQ=28.
	 */
	public static final int resIdLowerF=7;
	public static final int resIdLowerF0=13;
	public static final int resIdLowerF1=18;
	public static final int resIdLowerF2=0;
	public static final int resIdLowerG=9;
	public static final int resIdLowerG0=14;
	public static final int resIdLowerG1=19;
	public static final int resIdLowerG2=1;
	public static final int resIdLowerH=10;
	public static final int resIdLowerH0=15;
	public static final int resIdLowerH1=20;
	public static final int resIdLowerH2=2;
	public static final int resIdLowerI=13;
	public static final int resIdLowerI0=18;
	public static final int resIdLowerI1=21;
	public static final int resIdLowerI2=3;
	public static final int resIdLowerJ=15;
	public static final int resIdLowerJ0=19;
	public static final int resIdLowerJ1=22;
	public static final int resIdLowerJ2=4;
	public static final int resIdLowerK=17;
	public static final int resIdLowerK2=5;
	public static final int resIdLowerL=20;
	public static final int resIdLowerL0=117;
	public static final int resIdLowerL1=1;
	public static final int resIdLowerL2=10;
	public static final int resIdLowerM=22;
	public static final int resIdLowerM1=5;
	public static final int resIdLowerM2=11;
	public static final int resIdLowerN=25;
	public static final int resIdLowerN0=0;
	public static final int resIdLowerN1=7;
	public static final int resIdLowerN2=12;
	public static final int resIdLowerO=26;
	public static final int resIdLowerO1=8;
	public static final int resIdLowerO2=13;
	public static final int resIdLowerP=27;
	public static final int resIdLowerP2=14;
	public static final int resIdLowerQ=28;
	public static final int resIdLowerQ1=0;
	public static final int resIdLowerQ2=15;
	public static final int resIdLowerR1=2;
	/**
	 * resIdLowerS, resIdLowerS0 and resIdLowerS2 are all 0, so one letter's names can share a
	 * value whatever the suffix.
	 */
	public static final int resIdLowerS=0;
	public static final int resIdLowerS0=0;
	public static final int resIdLowerS2=0;
	public static final int resIdLowerT0=1;
	public static final int resIdLowerT2=2;
	public static final int resIdLowerU=0;
	public static final int resIdLowerU0=2;
	public static final int resIdLowerU1=0;
	public static final int resIdLowerU2=3;
	public static final int resIdLowerV0=3;
	public static final int resIdLowerV1=1;
	public static final int resIdLowerV2=4;
	public static final int resIdLowerW0=4;
	public static final int resIdLowerW2=5;
	public static final int resIdLowerX=0;
	public static final int resIdLowerX0=5;
	public static final int resIdLowerX1=0;
	public static final int resIdLowerX2=6;
	public static final int resIdLowerY=2;
	public static final int resIdLowerY0=6;
	public static final int resIdLowerY1=1;
	public static final int resIdLowerY2=7;
	public static final int resIdLowerZ=3;
	public static final int resIdLowerZ0=7;
	public static final int resIdLowerZ1=2;
	public static final int resIdLowerZ2=8;
	/**
	 * Holds 29 ascending values, so valid positions are 0 to 28 and any other index throws
	 * ArrayIndexOutOfBoundsException. The final modifier fixes only this reference; the elements
	 * can still be overwritten, and every reader sees the change. All of styleableLowerW except
	 * 2130968663 also appears here.
	 */
	public static final int[] styleableLowerA=new int[] {
		  2130968634, 2130968635, 2130968636, 2130968680,
		  2130968681, 2130968682, 2130968683, 2130968684,
		  2130968685, 2130968688, 2130968701, 2130968702,
		  2130968723, 2130968750, 2130968751, 2130968752,
		  2130968753, 2130968754, 2130968762, 2130968767,
		  2130968796, 2130968807, 2130968823, 2130968841,
		  2130968842, 2130968882, 2130968885, 2130968920,
		  2130968929
		};
	/**
	 * 16842931 also opens styleableB0; the two are separate array objects, so writing into one
	 * leaves the other as it was.
	 */
	public static final int[] styleableLowerR=new int[] {
		  16842931
		};
	public static final int[] styleableLowerT=new int[] {
		  16843071
		};
	/**
	 * A blank final: the static block at the end assigns it exactly once during class
	 * initialization, and the array it receives has length 0.
	 */
	public static final int[] styleableLowerV;
	public static final int[] styleableLowerW=new int[] {
		  2130968634, 2130968635, 2130968663, 2130968750,
		  2130968885, 2130968929
		};
	public static final int[] styleableC=new int[] {
		  2130968728, 2130968763
		};
	/**
	 * Because values ascend, the single eight-digit entry sits first; every mixed array here
	 * likewise puts all eight-digit values before the ten-digit ones.
	 */
	public static final int[] styleableD=new int[] {
		  16842994, 2130968648, 2130968649, 2130968785,
		  2130968786, 2130968804, 2130968868, 2130968869
		};
	/**
	 * Also set to an empty array by the static block, so its length is 0 and any indexed read
	 * throws.
	 */
	public static final int[] styleableE;
	public static final int[] styleableF=new int[] {
		  16843033, 2130968876, 2130968918, 2130968919
		};
	public static final int[] styleableJ=new int[] {
		  16843074, 2130968915, 2130968916, 2130968917
		};
	public static final int[] styleableK=new int[] {
		  16842804, 16843117, 16843118, 16843119,
		  16843120, 16843666, 16843667
		};
	/**
	 * 22 elements; it shares 16842804 with styleableK, and its last four values are also the last
	 * four of styleableLowerE2.
	 */
	public static final int[] styleableS=new int[] {
		  16842804, 2130968629, 2130968630, 2130968631,
		  2130968632, 2130968633, 2130968706, 2130968707,
		  2130968708, 2130968709, 2130968711, 2130968712,
		  2130968713, 2130968714, 2130968724, 2130968734,
		  2130968736, 2130968745, 2130968771, 2130968780,
		  2130968898, 2130968909
		};
	/**
	 * The longest array, 127 elements with positions 0 to 126; it shares 16842926 with
	 * styleableLowerK1 and 2130968752 with styleableLowerA.
	 */
	public static final int[] styleableLowerK0=new int[] {
		  16842839, 16842926, 2130968576, 2130968577,
		  2130968578, 2130968579, 2130968580, 2130968581,
		  2130968582, 2130968583, 2130968584, 2130968585,
		  2130968586, 2130968587, 2130968588, 2130968590,
		  2130968591, 2130968592, 2130968593, 2130968594,
		  2130968595, 2130968596, 2130968597, 2130968598,
		  2130968599, 2130968600, 2130968601, 2130968602,
		  2130968603, 2130968604, 2130968605, 2130968606,
		  2130968607, 2130968608, 2130968611, 2130968616,
		  2130968617, 2130968618, 2130968619, 2130968628,
		  2130968640, 2130968641, 2130968642, 2130968643,
		  2130968644, 2130968645, 2130968651, 2130968652,
		  2130968659, 2130968660, 2130968667, 2130968668,
		  2130968669, 2130968670, 2130968671, 2130968672,
		  2130968673, 2130968674, 2130968675, 2130968677,
		  2130968686, 2130968692, 2130968697, 2130968698,
		  2130968703, 2130968705, 2130968716, 2130968717,
		  2130968719, 2130968720, 2130968722, 2130968752,
		  2130968761, 2130968781, 2130968782, 2130968783,
		  2130968784, 2130968787, 2130968788, 2130968789,
		  2130968790, 2130968791, 2130968792, 2130968793,
		  2130968794, 2130968795, 2130968818, 2130968819,
		  2130968820, 2130968822, 2130968824, 2130968846,
		  2130968847, 2130968848, 2130968849, 2130968855,
		  2130968858, 2130968860, 2130968861, 2130968873,
		  2130968874, 2130968894, 2130968899, 2130968900,
		  2130968901, 2130968902, 2130968903, 2130968904,
		  2130968905, 2130968906, 2130968907, 2130968908,
		  2130968930, 2130968931, 2130968932, 2130968933,
		  2130968939, 2130968942, 2130968943, 2130968944,
		  2130968945, 2130968946, 2130968947, 2130968948,
		  2130968949, 2130968950, 2130968951
		};
	public static final int[] styleableLowerM0=new int[] {
		  2130968623
		};
	public static final int[] styleableLowerO0=new int[] {
		  16843016, 2130968656, 2130968657, 2130968658
		};
	public static final int[] styleableLowerP0=new int[] {
		  16843015, 2130968646, 2130968653, 2130968654
		};
	public static final int[] styleableLowerQ0=new int[] {
		  2130968626, 2130968627, 2130968639, 2130968666,
		  2130968710, 2130968748, 2130968872, 2130968911
		};
	/**
	 * Shares 16842927 with styleableLowerR2 and 2130968702 with styleableLowerA.
	 */
	public static final int[] styleableLowerR0=new int[] {
		  16842927, 16842948, 16843046, 16843047,
		  16843048, 2130968702, 2130968704, 2130968801,
		  2130968865
		};
	public static final int[] styleableB0=new int[] {
		  16842931, 16842996, 16842997, 16843137
		};
	public static final int[] styleableC0=new int[] {
		  16843436, 16843437
		};
	public static final int[] styleableF0=new int[] {
		  16842766, 16842960, 16843156, 16843230,
		  16843231, 16843232
		};
	/**
	 * 23 elements, 13 of them eight-digit; it contains every value of styleableF0 except 16843232.
	 */
	public static final int[] styleableM0=new int[] {
		  16842754, 16842766, 16842960, 16843014,
		  16843156, 16843230, 16843231, 16843233,
		  16843234, 16843235, 16843236, 16843237,
		  16843375, 2130968589, 2130968609, 2130968610,
		  2130968625, 2130968679, 2130968756, 2130968757,
		  2130968810, 2130968864, 2130968934
		};
	public static final int[] styleableLowerK1=new int[] {
		  16842926, 16843052, 16843053, 16843054,
		  16843055, 16843056, 16843057, 2130968840,
		  2130968880
		};
	public static final int[] styleableLowerP1=new int[] {
		  16843126, 16843465, 2130968813
		};
	public static final int[] styleableLowerS1=new int[] {
		  2130968878
		};
	public static final int[] styleableLowerT1=new int[] {
		  2130968814, 2130968817
		};
	public static final int[] styleableLowerW1=new int[] {
		  16842970, 16843039, 16843296, 16843364,
		  2130968662, 2130968678, 2130968689, 2130968749,
		  2130968758, 2130968772, 2130968843, 2130968844,
		  2130968853, 2130968854, 2130968881, 2130968886,
		  2130968940
		};
	public static final int[] styleableO1=new int[] {
		  16842930, 16843126, 16843131, 16843362,
		  2130968823
		};
	public static final int[] styleableP1=new int[] {
		  16843044, 16843045, 16843074, 2130968867,
		  2130968875, 2130968890, 2130968891, 2130968895,
		  2130968912, 2130968913, 2130968914, 2130968935,
		  2130968936, 2130968937
		};
	/**
	 * 16 elements: twelve eight-digit values followed by the four ten-digit values that also end
	 * styleableS.
	 */
	public static final int[] styleableLowerE2=new int[] {
		  16842901, 16842902, 16842903, 16842904,
		  16842906, 16842907, 16843105, 16843106,
		  16843107, 16843108, 16843692, 16844165,
		  2130968736, 2130968745, 2130968898, 2130968909
		};
	/**
	 * 30 elements; ten values are shared with styleableLowerA, namely 2130968680 to 2130968685,
	 * 2130968796, 2130968823, 2130968882 and 2130968920.
	 */
	public static final int[] styleableLowerR2=new int[] {
		  16842927, 16843072, 2130968647, 2130968664,
		  2130968665, 2130968680, 2130968681, 2130968682,
		  2130968683, 2130968684, 2130968685, 2130968796,
		  2130968797, 2130968798, 2130968802, 2130968805,
		  2130968806, 2130968823, 2130968882, 2130968883,
		  2130968884, 2130968920, 2130968921, 2130968922,
		  2130968923, 2130968924, 2130968925, 2130968926,
		  2130968927, 2130968928
		};
	public static final int[] styleableV2=new int[] {
		  16842752, 16842970, 2130968815, 2130968816,
		  2130968910
		};
	public static final int[] styleableW2=new int[] {
		  16842964, 2130968637, 2130968638
		};
	/**
	 * 16842960 also occurs in styleableF0 and styleableM0, and 16842994 opens styleableD.
	 */
	public static final int[] styleableLowerA3=new int[] {
		  16842960, 16842994, 16842995
		};
	static {
		// Runs once at class initialization, after the array initializers above it in textual
		// order, and gives both blank finals empty arrays; being final, they cannot be reassigned
		// later.
		styleableLowerV=new int[] {
		};
		styleableE=new int[] {
		};
	}
}
