/*
 * Adds no members of its own to AbstractComponent.
 */
package MivoVel;

class ComponentBase extends AbstractComponent
{
}
