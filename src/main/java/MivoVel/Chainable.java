/*
 * Adds to a chain element a way to set the element that follows it.
 */
package MivoVel;

interface Chainable extends ChainElement
{
      public void setNext(ChainElement next);    
}
