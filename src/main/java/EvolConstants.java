/*
 * Shared drawing constants: a DrawType with three modes and a set of fixed RGB colours. A class
 * that implements this interface can use them unqualified, since interface fields are implicitly
 * public, static and final.
 */
import java.awt.Color;

public interface EvolConstants {
	static enum DrawType {FULL, HAND, BACK}

	/**
	 * Many colours come in pairs that share a prefix, one with the suffix _B and one with _F; in
	 * the P variants a dark _B goes with a light _F.
	 */
	static final Color CLR_MAIN_B=new Color(224,229,200);
	static final Color CLR_MAIN_F=new Color(54,84,31);
	static final Color CLR_RED_B=new Color(231,67,23);
	static final Color CLR_WHITE_F=new Color(234,228,226);
	static final Color CLR_RED_F=new Color(221,38,35);
	static final Color CLR_REDP_F=new Color(243,11,30);
	static final Color CLR_ORANGE_B=new Color(238,168,43);
	static final Color CLR_ORANGE_F=new Color(113,82,40);
	static final Color CLR_BLUE_B=new Color(128,199,228);
	static final Color CLR_BLUE_F=new Color(10,86,143);
	static final Color CLR_MGNT_B=new Color(201,203,222);
	static final Color CLR_MGNT_F=new Color(115,52,122);
	static final Color CLR_BROWN_B=new Color(242,217,166);
	static final Color CLR_BROWN_F=new Color(126,89,42);
	static final Color CLR_YELL_B=new Color(242,232,86);
	static final Color CLR_YELL_F=new Color(180,125,32);
	static final Color CLR_GREEN_F=new Color(80,174,47);
	
	static final Color CLR_MGNP_B=new Color(73,19,77);
	static final Color CLR_MGNP_F=new Color(222,211,232);
	static final Color CLR_BLUP_B=new Color(7,53,116);
	static final Color CLR_BLUP_F=new Color(166,225,249);
	static final Color CLR_MAINP_B=new Color(21,47,21);
	static final Color CLR_MAINP_F=new Color(248,248,231);
	static final Color CLR_ROSE_B=new Color(250,193,198);
	static final Color CLR_CREAM=new Color(241,209,150);
	static final Color CLR_ACTIVE=new Color(54,240,42);
	static final Color CLR_ACTRED=new Color(240,0,43);
	static final Color CLR_ACTYEL=new Color(255,255,0);
	static final Color CLR_ACTBLUE=new Color(0,150,253);
	static final Color CLR_ACTMGNT=new Color(230,104,253);
	static final Color CLR_DRKRED=new Color(180,0,43);
	static final Color CLR_DRKGRN=new Color(54,180,42);
	static final Color CLR_AZZUR=new Color(141,200,251);
	static final Color CLR_DISGREY=new Color(145,145,145);
	/**
	 * CLR_HIDE is plain opaque black.
	 */
	static final Color CLR_HIDE=new Color(0,0,0);	
}
