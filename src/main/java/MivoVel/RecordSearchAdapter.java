/*
 * Declares an adapter that adds nothing beyond BaseAdapter's inherited behavior.
 */
package MivoVel;

class RecordSearchAdapter extends BaseAdapter  {}
