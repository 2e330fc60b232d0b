package CydeDor;

/**
 * Constants of the CydeDor product code. Its users only name it in their
 * "implements" lists; the values they need are written where they are used.
 */
public interface ICydeDorConstants {
}
