package MivoVel;

/**
 * Callback receiving a progress value together with a total.
 */
interface ProgressListener {
	void reportProgress(long value, int total);
}
;
