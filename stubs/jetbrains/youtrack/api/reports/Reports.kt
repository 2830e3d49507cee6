// Stand-in for YouTrack's data export: a data source writes a header and rows through a writer; the exporter for
// text/csv writes them as CSV (quoting by Apache Commons CSV) into the response.
package jetbrains.youtrack.api.reports

import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVPrinter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.io.StringWriter
import javax.ws.rs.core.Response

interface DataExportWriter {
    fun writeString(value: String?)
    fun writeDate(value: Long)
    fun writeInteger(value: Int)
}

interface ExportDataSource {
    val fileName: String
    fun beforeStart(context: DataExportWriter)
    fun writeHeader(context: DataExportWriter)
    fun hasNextDataRow(context: DataExportWriter): Boolean
    fun writeDataRow(context: DataExportWriter)
    fun beforeEnd(context: DataExportWriter)
}

interface DataExporter {
    fun export(source: ExportDataSource, response: Response.ResponseBuilder): Response
}

/** Writes a data source as CSV: one line for the header, one a row; dates as yyyy-MM-dd in UTC. */
object CsvExporter : DataExporter {
    override fun export(source: ExportDataSource, response: Response.ResponseBuilder): Response {
        val text = StringWriter()
        val printer = CSVPrinter(text, CSVFormat.DEFAULT)
        val writer = object : DataExportWriter {
            override fun writeString(value: String?) = printer.print(value)
            override fun writeDate(value: Long) = printer.print(DateTime(value, DateTimeZone.UTC).toString("yyyy-MM-dd"))
            override fun writeInteger(value: Int) = printer.print(value)
        }
        source.beforeStart(writer)
        source.writeHeader(writer)
        printer.println()
        while (source.hasNextDataRow(writer)) {
            source.writeDataRow(writer)
            printer.println()
        }
        source.beforeEnd(writer)
        printer.flush()
        return response.entity(text.toString()).type("text/csv;charset=UTF-8")
            .header("Content-Disposition", "attachment; filename=\"${source.fileName}.csv\"").build()
    }
}

object dataExporterFactory {
    /** The exporter for [mime], if the host has one. */
    fun forMime(mime: String): DataExporter? = if (mime.substringBefore(';').trim() == "text/csv") CsvExporter else null
}
