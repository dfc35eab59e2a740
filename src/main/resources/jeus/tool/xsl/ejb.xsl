<?xml version="1.0" encoding="UTF-8"?>
<!-- WebLogic config.xml (Domain) to the EJBMain.xml of the domain's EJB engine, which keeps the
     engine's default settings. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.tmaxsoft.com/xml/ns/jeus">
  <xsl:output method="xml" indent="yes" encoding="UTF-8"/>

  <xsl:template match="/Domain">
    <ejb-engine/>
  </xsl:template>
</xsl:stylesheet>
