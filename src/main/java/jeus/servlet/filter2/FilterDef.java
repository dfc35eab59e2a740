package jeus.servlet.filter2;

public class FilterDef {
}
