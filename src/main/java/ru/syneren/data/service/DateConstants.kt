/*
 * Parses and formats dates through three shared SimpleDateFormat instances in the default locale:
 * date only, date with time, and year alone.
 */
package ru.syneren.data.service

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val formatterSimple = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

private val formatterFull = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

private val formatterDisplay = SimpleDateFormat("yyyy", Locale.getDefault())

/**
 * Throws ParseException on text that does not match, just like parseSimpleDate, though only that
 * one declares it.
 */
fun parseFullDate(input: String): Date = formatterFull.parse(input)

@Throws(ParseException::class)
fun parseSimpleDate(input: String): Date = formatterSimple.parse(input)

fun Date.formatFull(): String = formatterFull.format(this)!!

fun Date.formatSimple(): String = formatterSimple.format(this)!!

fun Date.formatDisplay(): String = formatterDisplay.format(this)!!
