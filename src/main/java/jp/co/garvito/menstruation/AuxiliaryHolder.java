/*
 * An empty final class that declares no fields, constructors or methods.
 */
package jp.co.garvito.menstruation;

public final class AuxiliaryHolder {
}
