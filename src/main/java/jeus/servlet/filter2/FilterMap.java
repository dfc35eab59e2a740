package jeus.servlet.filter2;

public class FilterMap {
}
