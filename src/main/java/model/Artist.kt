package model

/** A singer a voice test matched: the voice's name and its picture. */
class Artist(val name: String, val coverUrl: String?)
