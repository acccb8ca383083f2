// Stand-in for the showcase-view library, which no registry serves.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    anywhere
}
