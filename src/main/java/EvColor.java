/**
 * Named colour choices, declared as plain constants with no fields or behaviour.
 */
public enum EvColor {RED, MGNT, YELL, BROWN, ORANGE, BLUE, CREAM, MAIN, MGNP, BLUP, MAINP, REDP, ROSE}
