<?xml version="1.0" encoding="UTF-8"?>
<!-- WebLogic config.xml (Domain) to a new JEUSMain.xml: the node (named after the target's
     directory) with an engine container for the domain. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.tmaxsoft.com/xml/ns/jeus">
  <xsl:import href="common.xsl"/>
  <xsl:output method="xml" indent="yes" encoding="UTF-8"/>
  <xsl:param name="target"/>

  <xsl:template match="/Domain">
    <jeus-system>
      <node>
        <name><xsl:call-template name="parent-name"><xsl:with-param name="path" select="$target"/></xsl:call-template></name>
        <xsl:call-template name="engine-container">
          <xsl:with-param name="domain" select="@Name"/>
        </xsl:call-template>
      </node>
    </jeus-system>
  </xsl:template>
</xsl:stylesheet>
