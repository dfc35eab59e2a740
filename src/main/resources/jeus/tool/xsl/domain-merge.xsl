<?xml version="1.0" encoding="UTF-8"?>
<!-- WebLogic config.xml (Domain) merged into the existing JEUSMain.xml (parameter "existing"):
     the node named after the target's directory gets an engine container for the domain, unless
     it has one of that name; the node is added if the file has none of that name. Everything else
     is kept. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.tmaxsoft.com/xml/ns/jeus" xmlns:j="http://www.tmaxsoft.com/xml/ns/jeus"
    exclude-result-prefixes="j">
  <xsl:import href="common.xsl"/>
  <xsl:output method="xml" indent="yes" encoding="UTF-8"/>
  <xsl:param name="target"/>
  <xsl:param name="existing"/>

  <xsl:variable name="domain" select="/Domain/@Name"/>
  <xsl:variable name="node">
    <xsl:call-template name="parent-name"><xsl:with-param name="path" select="$target"/></xsl:call-template>
  </xsl:variable>

  <xsl:template match="/">
    <xsl:apply-templates select="document($existing)/*" mode="copy"/>
  </xsl:template>

  <xsl:template match="j:jeus-system" mode="copy">
    <xsl:copy>
      <xsl:copy-of select="@*"/>
      <xsl:apply-templates select="node()" mode="copy"/>
      <xsl:if test="not(j:node[normalize-space(j:name) = $node])">
        <node>
          <name><xsl:value-of select="$node"/></name>
          <xsl:call-template name="engine-container"><xsl:with-param name="domain" select="$domain"/></xsl:call-template>
        </node>
      </xsl:if>
    </xsl:copy>
  </xsl:template>

  <!-- the children of a node that come before (and with) its engine containers -->
  <xsl:template match="j:node[normalize-space(j:name) = $node]/*" mode="copy">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()" mode="copy"/>
    </xsl:copy>
    <xsl:variable name="before" select="'|name|session-router-config|remote-webtob-list|system-logging|listener|engine-container|'"/>
    <xsl:if test="contains($before, concat('|', local-name(), '|'))
        and not(following-sibling::*[contains($before, concat('|', local-name(), '|'))])
        and not(../j:engine-container[normalize-space(j:name) = $domain])">
      <xsl:call-template name="engine-container"><xsl:with-param name="domain" select="$domain"/></xsl:call-template>
    </xsl:if>
  </xsl:template>

  <xsl:template match="text()[normalize-space() = '']" mode="copy"/>

  <xsl:template match="@*|node()" mode="copy">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()" mode="copy"/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
