package app.styles;

/**
 * Resource ids read by the custom views.
 */
public class ResourceIds {
    /**
     * The CB styleable: index 0 is the button colour, 1 the shadow colour.
     */
    public static final int[] circleButtonAttrs = com.kunkun.belteza.R.styleable.CB;
}
