// Stand-in for the KaRMI runtime's marker of immutable classes (uka.lang.Immutable): their values are passed without copying.
package uka.lang;

public interface Immutable {
}
