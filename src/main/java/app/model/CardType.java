/*
 * Three kinds of card, as plain constants with no codes or behavior.
 */
package app.model;

public enum CardType
{
    SIMPLE_CARD,
    FLASH_CARD,
    SPEECH_CARD
}
