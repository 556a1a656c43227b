package ui.flowchart.expression.autoComplete;

/**
 * Evento del autoSugestor
 */
public interface AutoSugestorEventListener {

    /* Pulsa ctrl+space */
    void onCtrlSpace();

}
