<?xml version="1.0" encoding="UTF-8"?>
<!-- A device page to the settings of a device settings file: each value below the element standaloneElement
     is a Setting named as its element; a restore posts them to the page conversion. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:param name="standaloneElement"/>
	<xsl:param name="conversion"/>
	<xsl:template match="/">
		<Settings element="{$standaloneElement}" page="{$conversion}">
			<xsl:for-each select="//*[local-name() = $standaloneElement]//*[not(*)]">
				<Setting name="{local-name()}"><xsl:value-of select="."/></Setting>
			</xsl:for-each>
		</Settings>
	</xsl:template>
</xsl:stylesheet>
