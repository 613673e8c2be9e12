/* Stand-in for the PDF font script (jsFontUrl) served by the server replacement: registers an empty font store. */
this.pdfMake = this.pdfMake || {};
this.pdfMake.vfs = this.pdfMake.vfs || {};
