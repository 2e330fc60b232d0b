package CydeDor.fax;

/**
 * The constants of the CydeDor fax classes; none is used by name.
 */
public interface IFaxConstants {
}
